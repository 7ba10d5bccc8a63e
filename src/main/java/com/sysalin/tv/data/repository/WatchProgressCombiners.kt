package com.sysalin.tv.data.repository

import com.sysalin.tv.domain.model.WatchProgress

// Small combiners of the watch-progress flows (EmitEpisodeProgressForProvider.kt,
// IsWatchedFlatMapLatest.kt).

/** Each episode of the series in [this] list, its latest entry per (season, episode). */
internal fun List<WatchProgress>.episodeProgress(contentId: String): Map<Pair<Int, Int>, WatchProgress> {
    val byEpisode = LinkedHashMap<Pair<Int, Int>, WatchProgress>()
    for (progress in this) {
        if (!progress.contentId.equals(contentId, ignoreCase = true)) continue
        val key = (progress.season ?: continue) to (progress.episode ?: continue)
        val existing = byEpisode[key]
        if (existing == null || progress.lastWatched > existing.lastWatched) byEpisode[key] = progress
    }
    return byEpisode
}

/** Both maps' episodes; where both have one, the more recently watched entry wins. */
internal fun combineEpisodeProgress(
    first: Map<Pair<Int, Int>, WatchProgress>,
    second: Map<Pair<Int, Int>, WatchProgress>,
): Map<Pair<Int, Int>, WatchProgress> {
    val combined = LinkedHashMap(first)
    for ((key, progress) in second) {
        val existing = combined[key]
        if (existing == null || progress.lastWatched > existing.lastWatched) combined[key] = progress
    }
    return combined
}

/** Watched when marked so, or when its progress is complete. */
internal fun isWatchedCombiner(progress: WatchProgress?, watched: Boolean): Boolean =
    watched || progress?.isCompleted() == true
