package com.sysalin.tv.core.tracking

import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import kotlinx.coroutines.flow.Flow

/**
 * Watch progress and watched state as a tracking service reports them. While a service is the
 * selected source, the app shows its progress in place of the locally stored one.
 */
interface TrackingProgressProvider {
    val providerId: TrackingProviderId
    val isAuthenticated: Flow<Boolean>

    /** Unfinished movies and episodes, as the service reports them. */
    val allProgress: Flow<List<WatchProgress>>

    /** True once the service's progress has been fetched without error. */
    val remoteProgressLoaded: Flow<Boolean>
    val nextUpSeeds: Flow<List<WatchProgress>>
    val watchedMovieIds: Flow<Set<String>>
    val watchedItems: Flow<List<WatchedItem>>

    /** Movie ids the service itself reports as watched; pending local marks are acknowledged against it. */
    val reportedWatchedMovieIds: Flow<Set<String>>
        get() = watchedMovieIds

    fun episodeProgress(contentId: String): Flow<Map<Pair<Int, Int>, WatchProgress>>
    fun airedEpisodeOrder(contentId: String): Flow<List<Pair<Int, Int>>>
    fun isWatched(contentId: String, videoId: String?, season: Int?, episode: Int?): Flow<Boolean>
    suspend fun watchedShowEpisodes(): Map<String, Set<Pair<Int, Int>>>
    suspend fun showIdSiblings(): Map<String, Set<String>>
    suspend fun refresh(intent: TrackingRefreshIntent)

    /** Removes the progress of the title, or of one episode when both numbers are given. */
    suspend fun removeProgress(contentId: String, season: Int?, episode: Int?)
    fun isHiddenFromProgress(contentId: String): Boolean

    /** Null when the service knows nothing of the video. */
    fun isWatchedByVideoId(videoId: String, episode: Int): Boolean?
    fun applyOptimisticProgress(progress: WatchProgress, quiet: Boolean)
    fun applyOptimisticRemoval(contentId: String, season: Int?, episode: Int?)
    fun clearOptimistic()
    suspend fun prepareNextUpSeed(progress: WatchProgress): WatchProgress

    /**
     * Whether a locally stored entry is kept next to the service's progress. By default only
     * titles with no id the service could know (media-server items, addon-only ids) are kept.
     */
    fun retainsLocalProgress(progress: WatchProgress): Boolean =
        parseTrackingExternalIds(progress.contentId).isEmpty
}

/**
 * The service's progress followed by the local entries [retainsLocal] keeps, leaving out local
 * entries for a title the service already reports.
 */
fun mergeProgressProjectionWithRetainedLocal(
    providerProgress: List<WatchProgress>,
    localProgress: List<WatchProgress>,
    retainsLocal: (WatchProgress) -> Boolean,
): List<WatchProgress> {
    val reported = providerProgress.mapTo(HashSet()) { it.contentId.lowercase() }
    val retained = localProgress.filter { it.contentId.lowercase() !in reported && retainsLocal(it) }
    return if (retained.isEmpty()) providerProgress else providerProgress + retained
}
