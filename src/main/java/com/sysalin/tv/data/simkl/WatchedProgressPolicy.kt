package com.sysalin.tv.data.simkl

import com.sysalin.tv.domain.model.WatchProgress

private const val DAY_MS = 24L * 60 * 60 * 1000

/** The oldest time still shown in Continue Watching when it keeps [days] days; never below 0. */
fun continueWatchingCutoffEpochMs(days: Int, nowMs: Long): Long =
    (nowMs - days.coerceAtLeast(0).toLong() * DAY_MS).coerceAtLeast(0L)

/** How a tracking service's watched history turns into the episodes Next Up continues from. */
object WatchedProgressPolicy {
    /**
     * One seed per show: its most recently finished episode, or with [fromFurthestEpisode] the
     * highest-numbered episode watched (from the finished entries or [watchedEpisodesByShow]).
     * Movies, ids in [watchedMovieIds], unfinished entries and shows last watched before
     * [cutoffEpochMs] give no seed. Times after [nowEpochMs] count as now. Newest first, each
     * passed through [prepare].
     */
    suspend fun selectNextUpSeeds(
        sourceProgress: List<WatchProgress>,
        watchedEpisodesByShow: Map<String, Set<Pair<Int, Int>>>,
        watchedMovieIds: Set<String>,
        cutoffEpochMs: Long,
        fromFurthestEpisode: Boolean,
        nowEpochMs: Long,
        prepare: suspend (WatchProgress) -> WatchProgress,
    ): List<WatchProgress> {
        val candidates = sourceProgress.filter {
            it.season != null && it.episode != null && it.isCompleted() &&
                !it.contentType.equals("movie", ignoreCase = true) && it.contentId !in watchedMovieIds
        }
        val seeds = candidates.groupBy { it.contentId }.mapNotNull { (contentId, entries) ->
            val latest = entries.maxBy { it.lastWatched }
            val lastWatched = latest.lastWatched.coerceAtMost(nowEpochMs)
            if (lastWatched < cutoffEpochMs) return@mapNotNull null
            if (!fromFurthestEpisode) return@mapNotNull latest.copy(lastWatched = lastWatched)
            val pairs = entries.map { it.season!! to it.episode!! } + watchedEpisodesByShow[contentId].orEmpty()
            val furthest = pairs.maxWith(compareBy({ it.first }, { it.second }))
            val furthestEntry = entries.firstOrNull { it.season == furthest.first && it.episode == furthest.second }
            (furthestEntry ?: latest.copy(
                season = furthest.first,
                episode = furthest.second,
                videoId = "$contentId:${furthest.first}:${furthest.second}",
                episodeTitle = null,
            )).copy(lastWatched = lastWatched)
        }
        return seeds.sortedByDescending { it.lastWatched }.map { prepare(it) }
    }
}
