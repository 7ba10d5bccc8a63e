/*
 * Returns AniSkip intervals for a MAL ID and episode, unchanged.
 */
package com.sysalin.tv.data.repository

internal suspend fun SkipIntroRepository.malAniSkipDeferred(
    malId: String,
    episode: Int
): List<SkipInterval> {
    return fetchFromAniSkip(malId, episode)
}
