/*
 * Translates episode numbers between addon and TMDB numbering by handing two fixed episode lists
 * to shared remap helpers. Each direction keeps its successful lookups in its own concurrent map,
 * so repeated calls skip the search, while misses are recomputed every time. With no addon
 * episodes, both directions return null.
 */
package com.sysalin.tv.data.mdblist

import com.sysalin.tv.data.repository.EpisodeMappingEntry
import com.sysalin.tv.data.repository.reverseRemapEpisodeByTitleOrIndex
import com.sysalin.tv.data.repository.remapEpisodeByTitleOrIndex
import java.util.concurrent.ConcurrentHashMap

class MdbListEpisodeMapping(
    private val addonEpisodes: List<EpisodeMappingEntry>,
    private val tmdbEpisodes: List<EpisodeMappingEntry>
) {
    private val toAddonCache = ConcurrentHashMap<Pair<Int, Int>, EpisodeMappingEntry>()
    private val toTmdbCache = ConcurrentHashMap<String, EpisodeMappingEntry>()

    val remaps: Boolean
        get() = addonEpisodes.isNotEmpty()

    fun toAddon(season: Int, episode: Int, title: String? = null): EpisodeMappingEntry? {
        if (!remaps) return null
        val key = season to episode
        // Title is not part of the key, so whichever title first resolved a season/episode pair
        // fixes the cached answer for that pair.
        toAddonCache[key]?.let { return it }
        val resolved = reverseRemapEpisodeByTitleOrIndex(
            season = season,
            episode = episode,
            title = title,
            addonEpisodes = addonEpisodes,
            tmdbEpisodes = tmdbEpisodes
        )
        if (resolved != null) toAddonCache[key] = resolved
        return resolved
    }

    fun toTmdb(
        season: Int,
        episode: Int,
        videoId: String? = null,
        title: String? = null
    ): EpisodeMappingEntry? {
        if (!remaps) return null
        // For example, season 1, episode 2 without a video id gives the key "1:2:".
        val key = "$season:$episode:${videoId.orEmpty()}"
        toTmdbCache[key]?.let { return it }
        val resolved = remapEpisodeByTitleOrIndex(
            season = season,
            episode = episode,
            videoId = videoId,
            title = title,
            addonEpisodes = addonEpisodes,
            tmdbEpisodes = tmdbEpisodes
        )
        if (resolved != null) toTmdbCache[key] = resolved
        return resolved
    }

    companion object {
        /**
         * remaps is false here, so both lookups return null.
         */
        val Unchanged = MdbListEpisodeMapping(emptyList(), emptyList())
    }
}
