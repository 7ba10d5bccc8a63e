/*
 * Exposes Simkl watch progress to the app's tracking layer by reading one shared sync repository.
 * Most flows map the repository's projection to one field and drop repeated values, and several of
 * them start an automatic refresh whenever a collector subscribes. Next-up seeds combine the
 * projection with a layout preference and pass them through a selection policy. Removal first
 * deletes matching playback sessions through the API client, then drops locally only those it
 * deleted. The synchronous checks read the projection's current value without refreshing, and the
 * optimistic hooks do nothing.
 */
package com.sysalin.tv.data.simkl

import com.sysalin.tv.core.tracking.TrackingProgressProvider
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

@Singleton
class SimklTrackingProgressProvider @Inject constructor(
    private val syncRepository: SimklSyncRepository,
    private val apiClient: SimklApiClient,
    private val authStorage: SimklAuthStorage,
    private val layoutPreferences: LayoutPreferenceDataStore
) : TrackingProgressProvider {

    override val providerId: TrackingProviderId = TrackingProviderId.SIMKL

    override val isAuthenticated: Flow<Boolean> = authStorage.state
        .map { it.isAuthenticated }
        .distinctUntilChanged()

    /**
     * onStart runs the refresh each time a new collector starts, before the first projection value
     * reaches it.
     */
    override val allProgress: Flow<List<WatchProgress>> = syncRepository.projection
        .map { it.progress }
        .onStart { syncRepository.refresh(TrackingRefreshIntent.AUTOMATIC) }
        .distinctUntilChanged()

    /**
     * A load that finished with an error message reports false, the same as a load that has not
     * finished yet.
     */
    override val remoteProgressLoaded: Flow<Boolean> = syncRepository.state
        .map { state -> state.hasLoaded && state.errorMessage == null }
        .distinctUntilChanged()

    override val nextUpSeeds: Flow<List<WatchProgress>> = combine(
        syncRepository.projection,
        layoutPreferences.nextUpFromFurthestEpisode
    ) { projection, fromFurthestEpisode ->
        val nowMs = System.currentTimeMillis()
        val cutoffEpochMs = continueWatchingCutoffEpochMs(Int.MAX_VALUE, nowMs)
        // Takes one value per combined emission. A change to the watched movie IDs alone does not
        // re-run this block; only a new projection or preference value does.
        val reportedWatchedMovieIds = reportedWatchedMovieIds.first()
        WatchedProgressPolicy.selectNextUpSeeds(
            sourceProgress = projection.nextUpSourceProgress,
            watchedEpisodesByShow = projection.watchedShowEpisodes,
            watchedMovieIds = reportedWatchedMovieIds,
            cutoffEpochMs = cutoffEpochMs,
            fromFurthestEpisode = fromFurthestEpisode,
            nowEpochMs = nowMs
        ) { seed -> prepareNextUpSeed(seed) }
    }.distinctUntilChanged()

    override val watchedMovieIds: Flow<Set<String>> = syncRepository.projection
        .map { it.watchedMovieIds }
        .distinctUntilChanged()

    override val watchedItems: Flow<List<WatchedItem>> = syncRepository.projection
        .map { it.watched.items }
        .onStart { syncRepository.refresh(TrackingRefreshIntent.AUTOMATIC) }
        .distinctUntilChanged()

    override fun episodeProgress(contentId: String): Flow<Map<Pair<Int, Int>, WatchProgress>> =
        syncRepository.projection
            .map { projection -> projection.episodeProgress(contentId) }
            .onStart { syncRepository.refresh(TrackingRefreshIntent.AUTOMATIC) }
            .distinctUntilChanged()

    /**
     * Emits one empty list and completes, so callers get no aired order from this provider.
     */
    override fun airedEpisodeOrder(contentId: String): Flow<List<Pair<Int, Int>>> = flowOf(emptyList())

    override fun isWatched(contentId: String, videoId: String?, season: Int?, episode: Int?): Flow<Boolean> =
        syncRepository.projection
            .map { projection -> projection.isWatched(contentId, videoId, season, episode) }
            .onStart { syncRepository.refresh(TrackingRefreshIntent.AUTOMATIC) }
            .distinctUntilChanged()

    /**
     * Waits for the refresh so the returned map is read from the projection after it completes.
     */
    override suspend fun watchedShowEpisodes(): Map<String, Set<Pair<Int, Int>>> {
        syncRepository.refresh(TrackingRefreshIntent.AUTOMATIC)
        return syncRepository.projection.value.watchedShowEpisodes
    }

    /**
     * Awaits ensureLoaded instead of a refresh before reading the siblings map.
     */
    override suspend fun showIdSiblings(): Map<String, Set<String>> {
        syncRepository.ensureLoaded()
        return syncRepository.projection.value.showIdSiblings
    }

    override suspend fun refresh(intent: TrackingRefreshIntent) {
        syncRepository.refresh(intent)
    }

    override suspend fun removeProgress(contentId: String, season: Int?, episode: Int?) {
        syncRepository.ensureLoaded()
        val snapshot = syncRepository.state.value.snapshot
        val index = syncRepository.currentEntryIndex()
        // The entry lookup runs only when some session's canonical ID fails to match directly.
        // Without an index it scans every snapshot entry.
        val matchingEntries by lazy(LazyThreadSafetyMode.NONE) {
            index?.matchingEntriesForContent(snapshot.entries, contentId, null)
                ?: snapshot.entries.filter { entry -> entry.matchesSimklContentId(contentId) }
        }
        val targets = snapshot.playback.filter { session ->
            val media = session.media ?: return@filter false
            // The ID comparison ignores case, so "ABC" and "abc" both match.
            val matchesContent = media.canonicalContentId()
                .equals(contentId, ignoreCase = true) ||
                matchingEntries.any { entry -> entry.media == media }
            if (!matchesContent) {
                return@filter false
            }
            // If either the season or the episode is null, every session for the content is
            // targeted.
            if (season == null || episode == null) {
                return@filter true
            }
            // TVDB numbering wins over the session's own numbering. A session with tvdbSeason 2,
            // tvdbNumber 5 and season 1 matches season=2, episode=5.
            val mappedSeason = session.episode?.tvdbSeason ?: session.episode?.season
            val mappedEpisode = session.episode?.tvdbNumber ?: session.episode?.number
            mappedSeason == season && mappedEpisode == episode
        }
        // Only sessions whose remote deletion succeeded are removed locally.
        val deletedIds = targets.mapNotNull { it.id }.mapNotNull { id ->
            runCatching {
                apiClient.execute(SimklApiRequest(SimklHttpMethod.DELETE, "/sync/playback/$id"))
            }.fold(
                onSuccess = { id },
                onFailure = { error ->
                    if (error is CancellationException) {
                        // Cancellation is rethrown so the coroutine still stops. Any other failure
                        // maps that ID to null, and sessions with no ID are never sent.
                        throw error
                    }
                    null
                }
            )
        }.toSet()
        // Gets an empty set when every delete failed, so local state keeps those sessions.
        syncRepository.removePlaybackSessions(deletedIds)
    }

    /**
     * Reads the current projection without loading or refreshing first.
     */
    override fun isHiddenFromProgress(contentId: String): Boolean =
        syncRepository.projection.value.isHidden(contentId)

    /**
     * A null from the projection is passed straight through.
     */
    override fun isWatchedByVideoId(videoId: String, episode: Int): Boolean? =
        syncRepository.projection.value.isWatchedByVideoId(videoId, episode)

    /**
     * The Simkl provider keeps no optimistic state, so this hook and the next two do nothing.
     */
    override fun applyOptimisticProgress(progress: WatchProgress, quiet: Boolean) {}

    override fun applyOptimisticRemoval(contentId: String, season: Int?, episode: Int?) {}

    override fun clearOptimistic() {}

    /**
     * Returns the seed unchanged; nextUpSeeds passes this in as the policy's prepare step.
     */
    override suspend fun prepareNextUpSeed(progress: WatchProgress): WatchProgress = progress
}
