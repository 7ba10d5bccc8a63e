package com.sysalin.tv.domain.repository

import com.sysalin.tv.data.local.CachedInProgressItem
import com.sysalin.tv.data.local.CachedNextUpItem
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

interface WatchProgressRepository {
    /** Progress of the active profile, newest first. */
    val allProgressFlow: Flow<List<WatchProgress>>

    /** Ids of the movies the active profile finished (or marked watched). */
    val watchedMovieIds: Flow<Set<String>>
        get() = allProgressFlow.map { all -> all.filter { it.contentType.equals("movie", ignoreCase = true) && it.isCompleted() }.mapTo(HashSet()) { it.contentId } }

    /** The watched marks of the active profile: its tracking service's, else the device's. */
    val watchedItems: Flow<List<WatchedItem>>

    fun getProgress(contentId: String): Flow<WatchProgress?>

    /** Whether the title (both numbers null) or its episode is watched: marked, or seen to the end. */
    fun isWatched(contentId: String, videoId: String? = null, season: Int? = null, episode: Int? = null): Flow<Boolean>

    /** Progress of each episode of the series, by (season, episode). */
    fun getAllEpisodeProgress(contentId: String): Flow<Map<Pair<Int, Int>, WatchProgress>>

    /** The entries of [allProgressFlow] still in progress. */
    val continueWatching: Flow<List<WatchProgress>>

    /** One Next Up seed per series: its last (or, by the layout setting, furthest) watched episode. */
    val nextUpSeeds: Flow<List<WatchProgress>>

    /** Saves [progress] for [profileId] (the active profile when null). */
    suspend fun saveProgress(progress: WatchProgress, profileId: Int? = null)

    /** Watched (season, episode) pairs per show id. */
    suspend fun getWatchedShowEpisodes(): Map<String, Set<Pair<Int, Int>>>

    /** Other ids that name the same show, per show id. */
    suspend fun getShowIdSiblings(): Map<String, Set<String>>

    /** The seed Next Up starts from for [progress]. */
    suspend fun prepareNextUpSeed(progress: WatchProgress): WatchProgress

    /** Keeps the cards continue watching shows, for the TV home channel. */
    suspend fun cacheContinueWatching(inProgress: List<CachedInProgressItem>, nextUp: List<CachedNextUpItem>)

    /** Keeps a Next Up card hidden ([key] as Home names it) off the TV home channel too. */
    suspend fun dismissNextUp(key: String)

    /** Removes the progress of the title, or of one episode when both numbers are given. */
    suspend fun removeProgress(contentId: String, season: Int?, episode: Int?)

    /** Tells the tracking services that [items] were marked watched. */
    suspend fun reportMarkedWatched(items: List<WatchedItem>)

    /** Tells the tracking services that the marks of [items] were cleared. */
    suspend fun reportUnmarkedWatched(items: List<WatchedItem>)
}
