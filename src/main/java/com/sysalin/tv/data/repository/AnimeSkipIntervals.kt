/*
 * Returns fetchFromAnimeSkip's intervals with a null third argument; a null anilistId gives an
 * empty list without fetching.
 */
package com.sysalin.tv.data.repository

internal suspend fun SkipIntroRepository.animeSkipIntervals(anilistId: String?, episode: Int): List<SkipInterval> {
    val aid = anilistId ?: return emptyList()
    return fetchFromAnimeSkip(aid, episode, null)
}
