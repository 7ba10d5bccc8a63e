/*
 * Returns fetchFromAniSkip's intervals for the episode; a null malIdStr gives an empty list
 * without fetching.
 */
package com.sysalin.tv.data.repository

internal suspend fun SkipIntroRepository.aniSkipIntervals(malIdStr: String?, episode: Int): List<SkipInterval> {
    val malId = malIdStr ?: return emptyList()
    return fetchFromAniSkip(malId, episode)
}
