/*
 * Fetches AnimeSkip intervals for an AniList ID and episode.
 */
package com.sysalin.tv.data.repository

internal suspend fun SkipIntroRepository.malAnimeSkipDeferred(
    anilistId: String?,
    episode: Int
): List<SkipInterval> {
    // A null ID yields no intervals without any request.
    if (anilistId == null) return emptyList()
    return fetchFromAnimeSkip(anilistId, episode, null)
}
