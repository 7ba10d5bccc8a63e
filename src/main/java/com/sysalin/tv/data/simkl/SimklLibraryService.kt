/*
 * Presents Simkl as a tracking library provider. Sign-in status comes from SimklAuthStorage, while
 * tabs and items come from the SimklSyncRepository snapshot. Watchlist changes are POSTed to Simkl
 * and followed by a manual resync. Reading tabs or items makes no API call here. Tab keys of the
 * form "simkl:list:<wire value>" tie listTabs to listItems.
 */
package com.sysalin.tv.data.simkl

import com.sysalin.tv.R
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingLibraryProvider
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.LibraryListTab
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The user's Simkl lists (watching, plan to watch, …) as library tabs, read from the synced snapshot. */
@Singleton
class SimklLibraryService @Inject constructor(
    private val apiClient: SimklApiClient,
    private val syncRepository: SimklSyncRepository,
    private val authStorage: SimklAuthStorage,
    private val profileManager: ProfileManager,
) : TrackingLibraryProvider {
    override val providerId: TrackingProviderId = TrackingProviderId.SIMKL

    /**
     * The stored state's profile must also match the active profile, so a sign-in left over from
     * the previous profile does not count during a switch. The value is recomputed only when the
     * auth state emits, not when the active profile alone changes.
     */
    override val isAuthenticated: Flow<Boolean> = authStorage.state
        .map { it.isAuthenticated && it.profileId == profileManager.activeProfileId.value }
        .distinctUntilChanged()

    /** One tab per list that holds a title, in Simkl's list order. */
    override val listTabs: Flow<List<LibraryListTab>> = syncRepository.state
        .map { state ->
            val statuses = state.snapshot.entries.mapNotNull { it.status }.toSet()
            // Walking the enum rather than the set fixes the tab order to watching, plan to watch,
            // completed, on hold, dropped; a list with no entries gets no tab.
            SimklListStatus.entries.filter { it in statuses }.map { status ->
                LibraryListTab(
                    key = TAB_PREFIX + status.wireValue,
                    titleRes = status.titleRes(),
                    type = LibraryListTab.Type.WATCHLIST,
                    provider = "simkl",
                    supportedContentTypes = setOf("movie", "series"),
                )
            }
        }
        .distinctUntilChanged()

    override suspend fun listItems(tabKey: String): List<LibraryEntry> {
        // A key without the prefix, or with an unknown status, yields an empty list. For example,
        // "simkl:list:hold" gives ON_HOLD, while "list:hold" gives null and returns empty.
        val status = SimklListStatus.fromWire(tabKey.removePrefix(TAB_PREFIX).takeIf { tabKey.startsWith(TAB_PREFIX) }) ?: return emptyList()
        // The snapshot is read only after ensureLoaded returns. The sort puts the newest
        // last-watched time first, falling back to the added-to-watchlist time; entries whose
        // dates are missing or unreadable count as 0 and sort last.
        syncRepository.ensureLoaded()
        return syncRepository.state.value.snapshot.entries
            .filter { it.status == status }
            .sortedByDescending { parseSimklUtcEpochMs(it.lastWatchedAt ?: it.addedToWatchlistAt) ?: 0L }
            .mapNotNull { entry ->
                val media = entry.media ?: return@mapNotNull null
                // Entries without media or without any usable id are skipped, and every non-movie
                // entry, anime included, is typed "series".
                LibraryEntry(
                    id = media.canonicalContentId().ifEmpty { return@mapNotNull null },
                    type = if (entry.isMovieEntry) "movie" else "series",
                    name = media.title.orEmpty(),
                    releaseInfo = media.year?.toString(),
                )
            }
    }

    /**
     * Sends "to": "plantowatch" so the title is placed on the plan-to-watch list.
     */
    override suspend fun addToWatchlist(item: LibraryEntryInput) {
        mutate("/sync/add-to-list", item, SimklListStatus.PLAN_TO_WATCH)
    }

    override suspend fun removeFromWatchlist(item: LibraryEntryInput) {
        // Removal sends no "to" field.
        mutate("/sync/history/remove", item, null)
    }

    override suspend fun refresh() {
        syncRepository.refresh(TrackingRefreshIntent.MANUAL)
    }

    private suspend fun mutate(path: String, item: LibraryEntryInput, status: SimklListStatus?) {
        // Ids parsed from itemId are overridden by any explicit simkl, IMDb or TMDB id on the
        // item.
        val parsed = parseTrackingExternalIds(item.itemId)
        val ids = parsed.copy(
            simkl = item.simklId?.toLong() ?: parsed.simkl,
            imdb = item.imdbId ?: parsed.imdb,
            tmdb = item.tmdbId?.toLong() ?: parsed.tmdb,
        )
        // With no id at all, nothing is sent and no resync runs.
        if (ids.isEmpty) return
        // For a movie being added, the body is {"movies":[{"to":"plantowatch", …ids…}]}; any type
        // other than "movie" goes under "shows".
        val body = kotlinx.serialization.json.buildJsonObject {
            put(if (item.type.equals("movie", ignoreCase = true)) "movies" else "shows", kotlinx.serialization.json.buildJsonArray {
                add(kotlinx.serialization.json.buildJsonObject {
                    status?.let { put("to", kotlinx.serialization.json.JsonPrimitive(it.wireValue)) }
                    putSimklIds(ids)
                })
            })
        }
        // An error status throws here, before the resync, so a failed change does not trigger a
        // refresh.
        apiClient.execute(SimklApiRequest(SimklHttpMethod.POST, path, body.toString()))
        syncRepository.refresh(TrackingRefreshIntent.MANUAL)
    }

    /**
     * The exhaustive when means each new list status needs a tab title string.
     */
    private fun SimklListStatus.titleRes(): Int = when (this) {
        SimklListStatus.WATCHING -> R.string.library_simkl_watching
        SimklListStatus.PLAN_TO_WATCH -> R.string.library_simkl_plan_to_watch
        SimklListStatus.COMPLETED -> R.string.library_simkl_completed
        SimklListStatus.ON_HOLD -> R.string.library_simkl_on_hold
        SimklListStatus.DROPPED -> R.string.library_simkl_dropped
    }

    private companion object {
        /**
         * Shared by the keys listTabs builds and the ones listItems parses.
         */
        const val TAB_PREFIX = "simkl:list:"
    }
}
