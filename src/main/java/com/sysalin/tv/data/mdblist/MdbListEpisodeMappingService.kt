/*
 * Maps a series' episode numbering from an addon's episode list onto TMDb's season and episode
 * numbering so that tracking references can be rewritten. resolve loads at most one mapping per
 * trimmed content id at a time. It caches successful results in a concurrent map and lets
 * concurrent callers share a pending load through a mutex-guarded table of deferreds. load fetches
 * the addon list, finds the TMDb show id, compares season counts first and fetches TMDb episodes
 * season by season only when those counts differ. toMdbListNumbering uses the resolved mapping to
 * replace the season and episode numbers of an episode reference.
 */
package com.sysalin.tv.data.mdblist

import android.util.Log
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.repository.AddonEpisodeListService
import com.sysalin.tv.data.repository.EpisodeMappingEntry
import com.sysalin.tv.data.repository.hasSameSeasonStructure
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Being a singleton, the resolved cache and the in-flight table are shared by every injected user.
 */
@Singleton
class MdbListEpisodeMappingService @Inject constructor(
    private val addonEpisodes: AddonEpisodeListService,
    internal val tmdbApi: TmdbApi,
    private val tmdbService: TmdbService
) {
    /**
     * Holds only non-null mappings keyed by trimmed id; null results and failures are not stored,
     * so a later call loads again.
     */
    private val resolved = ConcurrentHashMap<String, MdbListEpisodeMapping>()
    private val inFlightMutex = Mutex()
    /**
     * Guarded by inFlightMutex; an entry exists only while its owner's load runs and is removed in
     * resolve's finally block.
     */
    private val inFlight = LinkedHashMap<String, CompletableDeferred<MdbListEpisodeMapping?>>()

    /**
     * Never starts a load; returns null until resolve has cached a result for the trimmed id.
     */
    internal fun cached(contentId: String): MdbListEpisodeMapping? =
        resolved[contentId.trim()]

    // Resolves and caches the episode mapping for a show; concurrent callers
    // for the same id share a single load.
    internal suspend fun resolve(
        contentId: String,
        tmdbShowId: Long? = null
    ): MdbListEpisodeMapping? {
        val id = contentId.trim()
        if (id.isBlank()) return null
        val existing = resolved[id]
        if (existing != null) return existing

        val deferred: CompletableDeferred<MdbListEpisodeMapping?>
        val isOwner: Boolean
        inFlightMutex.withLock {
            // Rechecked under the lock because another owner may have stored its result between
            // the unlocked check and acquiring the mutex.
            val current = resolved[id]
            if (current != null) return current
            val currentDeferred = inFlight[id]
            if (currentDeferred != null) {
                deferred = currentDeferred
                isOwner = false
            } else {
                val ownedDeferred = CompletableDeferred<MdbListEpisodeMapping?>()
                inFlight[id] = ownedDeferred
                deferred = ownedDeferred
                isOwner = true
            }
        }

        // Waiters receive whatever the owner completed, including null after a failure or
        // cancellation, and do not retry themselves.
        if (!isOwner) return deferred.await()

        return try {
            val loaded = load(id, tmdbShowId)
            if (loaded != null) resolved[id] = loaded
            deferred.complete(loaded)
            loaded
        } catch (e: CancellationException) {
            // Completes the deferred before rethrowing so that waiters are not left suspended when
            // the owner is cancelled.
            deferred.complete(null)
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "episode mapping failed for $id", e)
            deferred.complete(null)
            null
        } finally {
            // Removal follows completion, so a caller arriving after a null result starts a fresh
            // load instead of joining a finished deferred.
            inFlightMutex.withLock { inFlight.remove(id) }
        }
    }

    // Converts an episode reference from the addon's numbering to TMDb's;
    // returns the reference untouched when no conversion applies.
    internal suspend fun toMdbListNumbering(
        reference: TrackingMediaReference,
        mediaIndex: MdbListMediaIndex?
    ): TrackingMediaReference {
        if (reference.kind == TrackingMediaKind.MOVIE) return reference
        val episode = reference.episode ?: return reference
        val season = episode.season ?: return reference
        val catalog = reference.catalog ?: return reference
        // The media index is consulted only when the reference carries no TMDb id; a null here
        // still lets load look the id up from the content id.
        val tmdbId = reference.ids.tmdb ?: run {
            val ids = reference.ids.toMdbListIds()
            if (ids != null && mediaIndex != null) {
                mediaIndex.resolve(MdbListItemType.SHOW, ids)?.ids?.tmdb
            } else {
                null
            }
        }
        val mapping = resolve(catalog.contentId, tmdbId)
        if (mapping != null) {
            val entry = mapping.toTmdb(season, episode.number, catalog.videoId, episode.title)
            // A copy is returned only when the mapped numbers differ from the input; a null entry
            // or an identical one leaves the reference as it was.
            if (entry != null && (entry.season != season || entry.episode != episode.number)) {
                return reference.copy(episode = episode.copy(entry.season, entry.episode))
            }
        }
        return reference
    }

    // Compares the addon's episode list with TMDb's season structure: returns
    // the unchanged mapping when they agree, otherwise a mapping between both
    // lists, or null when either side is unavailable.
    private suspend fun load(
        contentId: String,
        tmdbShowId: Long?
    ): MdbListEpisodeMapping? {
        val addonEpisodeList = addonEpisodes.episodes(contentId, "series")
        if (addonEpisodeList.isEmpty()) return null

        // Ids outside 1..Int.MAX_VALUE, such as 0 or 3_000_000_000, are ignored and the id is
        // looked up from contentId; a failed lookup ends the load with null.
        val resolvedTmdbId = tmdbShowId?.takeIf { it in 1L..Int.MAX_VALUE }?.toInt()
            ?: run { lookupTmdbShowId(contentId) ?: return null }

        val tmdbDetails = tmdbApi.getTvDetails(resolvedTmdbId, "YOUR_TMDB_API_KEY", TMDB_LANGUAGE).body()
        // Seasons numbered 0 or lacking a positive episode count are dropped, so seasons {0:5,
        // 1:10} give {1:10}.
        val tmdbSeasonCounts = tmdbDetails?.seasons.orEmpty()
            .mapNotNull { season ->
                val number = season.seasonNumber?.takeIf { it > 0 } ?: return@mapNotNull null
                val count = season.episodeCount?.takeIf { it > 0 } ?: return@mapNotNull null
                number to count
            }
            .toMap()
        if (tmdbSeasonCounts.isEmpty()) return null

        // Season numbers and per-season episode counts are compared here. Equal maps skip every
        // per-season request.
        if (tmdbSeasonCounts == seasonCounts(addonEpisodeList)) {
            return MdbListEpisodeMapping.Unchanged
        }

        val tmdbEpisodes = coroutineScope {
            // At most four season requests run at once; awaitAll keeps the ascending season order,
            // so the flattened list is grouped by season.
            val seasonRequests = Semaphore(TMDB_SEASON_REQUEST_CONCURRENCY)
            tmdbSeasonCounts.keys.sorted().map { seasonNumber ->
                async {
                    seasonRequests.withPermit {
                        tmdbApi.getTvSeasonDetails(resolvedTmdbId, seasonNumber, "YOUR_TMDB_API_KEY", TMDB_LANGUAGE).body()
                            ?.episodes.orEmpty()
                            .mapNotNull { episode ->
                                val episodeNumber = episode.episodeNumber?.takeIf { it > 0 }
                                    ?: return@mapNotNull null
                                EpisodeMappingEntry(seasonNumber, episodeNumber, episode.name)
                            }
                    }
                }
            }.awaitAll().flatten()
        }
        if (tmdbEpisodes.isEmpty()) return null
        // An episode-level match still yields Unchanged even though the season counts differed.
        if (hasSameSeasonStructure(addonEpisodeList, tmdbEpisodes)) {
            return MdbListEpisodeMapping.Unchanged
        }
        val addonList = addonEpisodeList
        val tmdbList = tmdbEpisodes
        Log.d(TAG, "remapping $contentId: addon=${seasonCounts(addonList)} tmdb=${seasonCounts(tmdbList)}")
        return MdbListEpisodeMapping(
            addonEpisodes = addonList,
            tmdbEpisodes = tmdbList
        )
    }

    // Resolves the TMDb TV id from the ids encoded in contentId, looking it up
    // by IMDb or TVDB id when no TMDb id is present.
    private suspend fun lookupTmdbShowId(contentId: String): Int? {
        val external = parseTrackingExternalIds(contentId)
        // A valid TMDb id wins, then IMDb, then TVDB; each branch returns its own result even when
        // null, so later ids are not tried once an earlier one is present.
        external.tmdb?.takeIf { it in 1L..Int.MAX_VALUE }?.let { return it.toInt() }
        external.imdb?.let { return tmdbService.imdbToTmdb(it, "series") }
        external.tvdb?.let { tvdb ->
            val found = tmdbApi.findByExternalId(tvdb, "YOUR_TMDB_API_KEY", "tvdb_id").body()?.tvResults
                ?.firstOrNull()
            return found?.id
        }
        return null
    }

    /**
     * Counts episodes per season, e.g. entries S1E1, S1E2, S2E1 give {1=2, 2=1}.
     */
    private fun seasonCounts(entries: List<EpisodeMappingEntry>): Map<Int, Int> =
        entries.groupBy { it.season }.mapValues { it.value.size }

    private companion object {
        const val TAG = "MdbListEpMap"
        const val TMDB_LANGUAGE = "en-US"
        const val TMDB_SEASON_REQUEST_CONCURRENCY = 4
    }
}
