/*
 * Resolves a kitsu episode to an Int pair through simklResolver.resolveEpisodeTvdb, only when the
 * guard conditions below allow it.
 */
package com.sysalin.tv.data.repository

private suspend fun SkipIntroRepository.tvdbEpisodeForKitsu(
    resolvedImdbId: String?,
    imdbSeason: Int?,
    simklIds: SimklIdResolver.ResolvedIds?,
    kitsuId: String,
    episode: Int
): Pair<Int, Int>? {
    // The lookup runs only with introDbConfigured, a non-null resolvedImdbId and a null
    // imdbSeason; a known imdbSeason skips it.
    if (!introDbConfigured || resolvedImdbId == null || imdbSeason != null) {
        return null
    }
    // simklIds is only checked for null; the lookup itself uses kitsuId and episode.
    return if (simklIds == null) null else simklResolver.resolveEpisodeTvdb("kitsu", kitsuId, episode)
}
