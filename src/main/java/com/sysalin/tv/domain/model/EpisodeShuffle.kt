package com.sysalin.tv.domain.model

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app-wide episode shuffle: one instance shared by Home, the detail screen and playback, so
 * they all see the same shuffle.
 */
@Singleton
class EpisodeShuffle @Inject constructor() {
    /** The latest picker of each show, whose pick history the next one takes over. */
    private val pickers = ConcurrentHashMap<String, RandomEpisodePicker>()

    /** A random episode of [meta] ([RandomEpisodePicker]) that the show's earlier picks do not repeat. */
    fun pick(
        meta: Meta,
        watchedEpisodes: Set<Pair<Int, Int>>,
        episodeProgress: Map<Pair<Int, Int>, WatchProgress>,
        includeWatched: Boolean,
    ): Video? {
        val picker = RandomEpisodePicker(meta, watchedEpisodes, episodeProgress)
        picker.inheritHistoryFrom(pickers[meta.id])
        pickers[meta.id] = picker
        return picker.pick(includeWatched)
    }
}
