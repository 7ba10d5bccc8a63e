/*
 * Connects Trakt to the app's tracking interfaces: player events become scrobble requests, history
 * marks and removals go to TraktProgressService, and progress, watched state and Next Up seeds are
 * read from that service's state flow. TraktTrackingScrobbler converts an event into a request
 * body and passes it to TraktScrobbleService, which runs the request inside auth.authorized.
 * TraktTrackingProgressProvider lays a local overlay of reported and removed progress over the
 * last Trakt sync. The overlay counts only while its sync time is not older than the service's;
 * the next sync replaces it.
 */
package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingCapability
import com.sysalin.tv.core.tracking.TrackingHistoryItem
import com.sysalin.tv.core.tracking.TrackingHistoryWriter
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingMutationResult
import com.sysalin.tv.core.tracking.TrackingProgressProvider
import com.sysalin.tv.core.tracking.TrackingProvider
import com.sysalin.tv.core.tracking.TrackingProviderDescriptor
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import com.sysalin.tv.core.tracking.TrackingScrobbler
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.remote.api.TraktApi
import com.sysalin.tv.data.remote.dto.TraktEpisodeDto
import com.sysalin.tv.data.remote.dto.TraktMediaDto
import com.sysalin.tv.data.remote.dto.TraktScrobbleRequestDto
import com.sysalin.tv.data.simkl.WatchedProgressPolicy
import com.sysalin.tv.data.simkl.continueWatchingCutoffEpochMs
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

/** Sends scrobbles to Trakt's scrobble endpoint. */
@Singleton
class TraktScrobbleService @Inject constructor(
    @Suppress("UNUSED_PARAMETER") @ApplicationContext context: Context,
    private val api: TraktApi,
    private val auth: TraktAuthService,
) {
    /** Does nothing while signed out; an error status throws [TraktApiException]. */
    suspend fun scrobble(action: TrackingScrobbleAction, body: TraktScrobbleRequestDto) {
        // A null from authorized ends the call without error; any real response is checked on the
        // next line.
        val response = auth.authorized { api.scrobble(it, action.wireValue, body) } ?: return
        // 409: Trakt already has this scrobble (sent twice within its window).
        if (!response.isSuccessful && response.code() != 409) throw TraktApiException(response.code())
    }
}

/**
 * Builds a scrobble body from a player event and hands it to TraktScrobbleService; each early
 * return below ends the call without a request.
 */
@Singleton
class TraktTrackingScrobbler @Inject constructor(
    private val authDataStore: TraktAuthDataStore,
    private val scrobbleService: TraktScrobbleService,
    private val episodeMappings: TraktEpisodeMappingService,
) : TrackingScrobbler {
    override val providerId: TrackingProviderId = TrackingProviderId.TRAKT

    /** Episodes go in Trakt's numbering; a show without an episode, or media without ids, is not sent. */
    override suspend fun scrobble(action: TrackingScrobbleAction, event: TrackingScrobbleEvent) {
        // The token check comes first, so a signed-out profile costs no episode mapping.
        if (authDataStore.currentTokens() == null) return
        // This check is needed because coerceIn below leaves NaN unchanged, since every comparison
        // with NaN is false.
        if (event.media.ids.isEmpty || !event.progressPercent.isFinite()) return
        // Ids are read from the mapped media, so they match the episode numbering that is sent.
        val media = episodeMappings.toTraktNumbering(event.media)
        val ids = media.ids.toTraktIds()
        // For example, 104.2 becomes 100.0 and -3.0 becomes 0.0.
        val progress = event.progressPercent.coerceIn(0.0, 100.0)
        // Any kind other than MOVIE is sent as a show with an episode.
        val body = if (media.kind == TrackingMediaKind.MOVIE) {
            TraktScrobbleRequestDto(progress, movie = TraktMediaDto(media.title, media.year, ids))
        } else {
            // A show event without an episode reference returns here and sends nothing.
            val episode = media.episode ?: return
            // A missing season is sent as season 1, so an episode with number 5 and no season goes
            // out as 1x5.
            TraktScrobbleRequestDto(
                progress,
                show = TraktMediaDto(media.title, media.year, ids),
                episode = TraktEpisodeDto(season = episode.season ?: 1, number = episode.number),
            )
        }
        // Error statuses other than 409 throw from here to the caller.
        scrobbleService.scrobble(action, body)
    }
}

/**
 * Bundles the descriptor, the scrobbler and the sign-in state for the provider registry.
 */
@Singleton
class TraktTrackingProvider @Inject constructor(
    authDataStore: TraktAuthDataStore,
    @Suppress("UNUSED_PARAMETER") profileManager: ProfileManager,
    override val scrobbler: TraktTrackingScrobbler,
) : TrackingProvider {
    /**
     * The descriptor declares every TrackingCapability entry.
     */
    override val descriptor = TrackingProviderDescriptor(
        id = TrackingProviderId.TRAKT,
        displayName = "Trakt",
        capabilities = TrackingCapability.entries.toSet(),
    )

    /** The sign-in store follows the active profile, so this is the active profile's sign-in. */
    override val isAuthenticated: StateFlow<Boolean> =
        authDataStore.isAuthenticated.stateIn(CoroutineScope(SupervisorJob() + Dispatchers.IO), SharingStarted.Eagerly, false)
}

/**
 * Adds or removes history through TraktProgressService, only for the active profile.
 */
@Singleton
class TraktTrackingHistoryWriter @Inject constructor(
    private val progressService: TraktProgressService,
    private val profileManager: ProfileManager,
) : TrackingHistoryWriter {
    override val providerId: TrackingProviderId = TrackingProviderId.TRAKT

    /** Only the active profile's sign-in is at hand; writes for another profile are skipped. */
    override suspend fun addToHistory(profileId: Int, items: List<TrackingHistoryItem>): TrackingMutationResult {
        // With profile 2 active, a call for profile 3 returns TrackingMutationResult(0) and makes
        // no request.
        if (profileId != profileManager.activeProfileId.value) return TrackingMutationResult(0)
        return progressService.addToHistory(items)
    }

    /**
     * Follows the same active-profile check as addToHistory.
     */
    override suspend fun removeFromHistory(profileId: Int, items: List<TrackingMediaReference>): TrackingMutationResult {
        if (profileId != profileManager.activeProfileId.value) return TrackingMutationResult(0)
        return progressService.removeFromHistory(items)
    }
}

/** Progress and watched state from Trakt's playback and history. */
@Singleton
class TraktTrackingProgressProvider @Inject constructor(
    private val progressService: TraktProgressService,
    private val layout: LayoutPreferenceDataStore,
    authDataStore: TraktAuthDataStore,
) : TrackingProgressProvider {
    override val providerId: TrackingProviderId = TrackingProviderId.TRAKT
    /**
     * This passes the store's flow through as it is, with no StateFlow wrapping.
     */
    override val isAuthenticated: Flow<Boolean> = authDataStore.isAuthenticated

    /**
     * Nulls are dropped until the first load, and each new collector of any flow built on this
     * starts a refresh.
     */
    private val state: Flow<TraktProgressState> = progressService.state.filterNotNull()
        .onStart { progressService.refresh() }

    /** Progress the player reported and entries removed since the sync at [syncedAt]; Trakt's next sync replaces them. */
    private class Optimistic(val syncedAt: Long, val progress: Map<String, WatchProgress> = emptyMap(), val removed: Set<String> = emptySet())

    /**
     * Null means no local overlay; set by the apply methods and cleared by clearOptimistic.
     */
    private val optimistic = MutableStateFlow<Optimistic?>(null)

    /**
     * Pending overlay at 1000 and a sync at 2000: the overlay is ignored and only the synced list
     * is shown.
     */
    override val allProgress: Flow<List<WatchProgress>> = combine(state, optimistic) { current, pending ->
        val live = pending?.takeIf { it.syncedAt >= current.syncedAtMillis } ?: return@combine current.progress
        /**
         * Synced entries are hidden when removed locally or replaced by a reported entry; the
         * merged list is newest first.
         */
        val reported = current.progress.filterNot { progressKey(it) in live.removed || progressKey(it) in live.progress }
        (live.progress.values + reported).sortedByDescending { it.lastWatched }
    }.distinctUntilChanged()
    /**
     * Reads the raw state, so it emits false before the first load without starting a refresh.
     */
    override val remoteProgressLoaded: Flow<Boolean> = progressService.state.map { it != null }.distinctUntilChanged()
    override val watchedMovieIds: Flow<Set<String>> = state.map { it.watchedMovieIds }.distinctUntilChanged()
    override val watchedItems: Flow<List<WatchedItem>> = state.map { it.watchedItems }.distinctUntilChanged()

    /**
     * Recomputed when the synced state or the furthest-episode setting changes.
     */
    override val nextUpSeeds: Flow<List<WatchProgress>> = combine(state, layout.nextUpFromFurthestEpisode) { current, fromFurthest ->
        val now = System.currentTimeMillis()
        // The time is read once, so the cutoff and nowEpochMs share the same clock reading.
        WatchedProgressPolicy.selectNextUpSeeds(
            sourceProgress = current.nextUpSource,
            watchedEpisodesByShow = current.watchedShowEpisodes,
            watchedMovieIds = current.watchedMovieIds,
            cutoffEpochMs = continueWatchingCutoffEpochMs(Int.MAX_VALUE, now),
            fromFurthestEpisode = fromFurthest,
            nowEpochMs = now,
        ) { prepareNextUpSeed(it) }
    }.distinctUntilChanged()

    /**
     * The filter keeps only entries with both numbers, which the !! below relies on; if two
     * entries share an episode, associateBy keeps the later one.
     */
    override fun episodeProgress(contentId: String): Flow<Map<Pair<Int, Int>, WatchProgress>> = state.map { current ->
        current.progress.filter { it.contentId.equals(contentId, ignoreCase = true) && it.season != null && it.episode != null }
            .associateBy { it.season!! to it.episode!! }
    }.distinctUntilChanged()

    /**
     * Always an empty list; no aired order is supplied.
     */
    override fun airedEpisodeOrder(contentId: String): Flow<List<Pair<Int, Int>>> = flowOf(emptyList())

    /**
     * A null season or episode makes this a title check against watchedMovieIds.
     */
    override fun isWatched(contentId: String, videoId: String?, season: Int?, episode: Int?): Flow<Boolean> = state.map { current ->
        if (season == null || episode == null) {
            contentId in current.watchedMovieIds
        } else {
            current.watchedShowEpisodes[contentId]?.contains(season to episode) == true
        }
    }.distinctUntilChanged()

    override suspend fun watchedShowEpisodes(): Map<String, Set<Pair<Int, Int>>> {
        // The read runs after the refresh; it falls back to an empty map while the state is still
        // null.
        progressService.refresh()
        return progressService.state.value?.watchedShowEpisodes.orEmpty()
    }

    /**
     * Always empty; no sibling ids are supplied.
     */
    override suspend fun showIdSiblings(): Map<String, Set<String>> = emptyMap()

    override suspend fun refresh(intent: TrackingRefreshIntent) {
        // Only MANUAL forces a refresh; every other intent passes force = false.
        progressService.refresh(force = intent == TrackingRefreshIntent.MANUAL)
    }

    override suspend fun removeProgress(contentId: String, season: Int?, episode: Int?) {
        // Hiding the entry is applyOptimisticRemoval's job; this only asks the service to delete
        // the playback.
        progressService.removePlayback(contentId, season, episode)
    }

    /**
     * Nothing is hidden, and no answer is given by video id.
     */
    override fun isHiddenFromProgress(contentId: String): Boolean = false

    override fun isWatchedByVideoId(videoId: String, episode: Int): Boolean? = null

    override fun applyOptimisticProgress(progress: WatchProgress, quiet: Boolean) {
        // For id "TT1", season 2 and episode 3 the key is "tt1:2:3".
        val key = progressKey(progress)
        // Builds on the current overlay only if no newer sync has arrived.
        val base = pendingSinceLastSync()
        // Re-reporting an entry also takes it out of the removed set.
        optimistic.value = Optimistic(base.syncedAt, base.progress + (key to progress), base.removed - key)
    }

    override fun applyOptimisticRemoval(contentId: String, season: Int?, episode: Int?) {
        // Keys are collected from both the overlay and the synced list, so entries not yet synced
        // are removed too.
        val base = pendingSinceLastSync()
        // A null season or episode matches every entry of the title.
        val matching = (base.progress.values + progressService.state.value?.progress.orEmpty())
            .filter { it.contentId.equals(contentId, ignoreCase = true) && (season == null || episode == null || (it.season == season && it.episode == episode)) }
            .map { progressKey(it) }
        // Matched keys leave the overlay's progress and join its removed set.
        optimistic.value = Optimistic(base.syncedAt, base.progress - matching.toSet(), base.removed + matching)
    }

    override fun clearOptimistic() {
        // Drops the overlay, so the synced list shows as it is.
        optimistic.value = null
    }

    private fun pendingSinceLastSync(): Optimistic {
        // Before any load the sync time is 0, so any existing overlay is kept.
        val syncedAt = progressService.state.value?.syncedAtMillis ?: 0L
        // Overlay at 1000 and state synced at 2000 gives a new empty Optimistic(2000).
        return optimistic.value?.takeIf { it.syncedAt >= syncedAt } ?: Optimistic(syncedAt)
    }

    /**
     * A movie with id "TT1" has the key "tt1::"; the lowercase makes ids that differ only in case
     * share a key.
     */
    private fun progressKey(progress: WatchProgress): String =
        "${progress.contentId.lowercase()}:${progress.season ?: ""}:${progress.episode ?: ""}"

    override suspend fun prepareNextUpSeed(progress: WatchProgress): WatchProgress = progress
}
