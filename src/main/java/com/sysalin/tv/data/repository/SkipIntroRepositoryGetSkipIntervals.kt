/*
 * Finds skip intervals for one episode: IntroDB starts at once, while AniSkip and AnimeSkip wait
 * for a Simkl lookup that supplies their ids and episode number. The merged list goes into the
 * shared cache keyed by id, season and episode.
 */
package com.sysalin.tv.data.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Gathers skip intervals from IntroDB, AniSkip and AnimeSkip, merges them via
 * mergeByPriority in that order and caches the result per episode key.
 */
internal suspend fun SkipIntroRepository.getSkipIntervalsBody(
    imdbId: String?,
    season: Int,
    episode: Int
): List<SkipInterval> = coroutineScope {
    // Without an id nothing is fetched or cached.
    if (imdbId == null) return@coroutineScope emptyList()

    val key = "$imdbId:$season:$episode"
    cache[key]?.let { return@coroutineScope it }

    val introDbDeferred = async {
        if (!introDbConfigured) return@async emptyList()
        fetchFromIntroDb(imdbId, season, episode)
    }

    val simklIdsDeferred = async {
        simklResolver.resolveIdsForImdbEpisode(imdbId, season, episode)
    }

    val ids = simklIdsDeferred.await()
    val mal = ids?.mal
    val anilist = ids?.anilist
    val animeEp = run {
        if (ids == null) return@run episode
        val mappings = simklResolver.getEpisodeMapping(ids.simklId, ids.type)
        // Maps TVDB numbering to the anime's episode: if season 2 episode 3 maps to 15, then 15 is
        // queried, and unmapped episodes keep their number.
        mappings.find { it.tvdbSeason == season && it.tvdbEpisode == episode }?.animeEpisode ?: episode
    }

    val aniSkipDeferred = async {
        if (mal == null) return@async emptyList()
        fetchFromAniSkip(mal, animeEp)
    }

    val animeSkipDeferred = async {
        if (anilist == null) return@async emptyList()
        fetchFromAnimeSkip(anilist, animeEp, null)
    }

    val introDbIntervals = introDbDeferred.await()
    val aniSkipIntervals = aniSkipDeferred.await()
    val animeSkipIntervals = animeSkipDeferred.await()

    mergeByPriority(introDbIntervals, aniSkipIntervals, animeSkipIntervals).also {
        // Empty results are cached too, so they are not fetched again.
        cache[key] = it
    }
}
