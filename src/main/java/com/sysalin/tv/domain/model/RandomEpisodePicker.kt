package com.sysalin.tv.domain.model

import kotlin.random.Random

/**
 * Picks a random episode of [meta]: every aired, numbered episode outside season 0 is a
 * candidate; watched ones (marked, or progress completed) only when asked for. Recent picks are
 * avoided until every candidate has had its turn, so "next" does not repeat itself.
 */
class RandomEpisodePicker(
    meta: Meta,
    private val watchedEpisodes: Set<Pair<Int, Int>>,
    private val episodeProgress: Map<Pair<Int, Int>, WatchProgress>,
    private val random: Random = Random.Default,
) {
    private val candidates: List<Video> = meta.videos
        .filter { video ->
            val season = video.season
            val episode = video.episode
            season != null && season > 0 && episode != null && video.hasAired
        }
        .distinctBy { it.id }

    /** Ids already picked, oldest first. */
    private val history = LinkedHashSet<String>()

    /** Carries the pick history over from the picker this one replaces. */
    fun inheritHistoryFrom(previous: RandomEpisodePicker?) {
        if (previous == null || previous === this) return
        val ids = candidates.mapTo(HashSet()) { it.id }
        previous.history.filterTo(history) { it in ids }
    }

    fun isWatched(video: Video): Boolean {
        val key = (video.season ?: return false) to (video.episode ?: return false)
        return key in watchedEpisodes || episodeProgress[key]?.isCompleted() == true
    }

    fun count(includeWatchedEpisodes: Boolean): Int = pool(includeWatchedEpisodes).size

    /** The candidate with [videoId], or null when it is not (or no longer) a candidate. */
    fun find(videoId: String, includeWatchedEpisodes: Boolean): Video? =
        pool(includeWatchedEpisodes).firstOrNull { it.id == videoId }

    /** A random candidate not picked lately, or null when there is none. */
    fun pick(includeWatchedEpisodes: Boolean): Video? {
        val pool = pool(includeWatchedEpisodes)
        if (pool.isEmpty()) return null
        var fresh = pool.filter { it.id !in history }
        if (fresh.isEmpty()) {
            // Every candidate had its turn: start a new round, but not with the last pick.
            val last = history.lastOrNull()
            history.clear()
            fresh = pool.filter { it.id != last }.ifEmpty { pool }
        }
        val picked = fresh[random.nextInt(fresh.size)]
        history.remove(picked.id)
        history.add(picked.id)
        return picked
    }

    private fun pool(includeWatchedEpisodes: Boolean): List<Video> =
        if (includeWatchedEpisodes) candidates else candidates.filterNot(::isWatched)
}
