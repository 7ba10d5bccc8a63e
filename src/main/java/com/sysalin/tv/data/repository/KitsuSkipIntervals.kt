package com.sysalin.tv.data.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Skip intervals for an anime addressed by its Kitsu ID:
 *  1. Resolve Kitsu → MAL/IMDb/AniList IDs via Simkl
 *  2. AniSkip via MAL (in parallel)
 *  3. AnimeSkip via AniList (in parallel)
 *  4. IntroDB via IMDb, with season/episode taken from the caller or the TVDB mapping
 *
 * Results are merged in the order IntroDB, AniSkip, AnimeSkip and cached per Kitsu ID and episode.
 */
suspend fun SkipIntroRepository.getSkipIntervalsForKitsu(
    kitsuId: String,
    episode: Int,
    imdbId: String?,
    imdbSeason: Int?,
    imdbEpisode: Int?
): List<SkipInterval> = coroutineScope {
    // The key omits the caller's IMDb season and episode, so one Kitsu episode maps to one cache
    // entry whatever IMDb numbers are passed.
    val cacheKey = "kitsu:$kitsuId:$episode"
    cache[cacheKey]?.let { return@coroutineScope it }

    val idsDeferred = async { simklIdsForKitsu(kitsuId) }
    val ids = idsDeferred.await()
    val resolvedMalId = ids?.mal
    // A caller-supplied IMDb ID takes precedence over the one Simkl resolves.
    val resolvedImdbId = imdbId ?: ids?.imdb

    val aniSkipDeferred = async {
        if (resolvedMalId != null) fetchFromAniSkip(resolvedMalId, episode)
        else emptyList()
    }
    val tvdbDeferred = async {
        if (resolvedImdbId != null && introDbConfigured) {
            val season = imdbSeason
            if (season != null) {
                season to episode
            } else {
                val simklIds = ids
                    ?: simklResolver.resolveIds("kitsu", kitsuId)
                simklIds?.tvdbShowId?.let { tvdbId ->
                    val result = tvdbEpisodeRepository.resolveEpisode(tvdbId, episode, episode)
                    // A TVDB match counts only when both year and season are known. Otherwise
                    // IntroDB needs the caller's season.
                    if (result.year != null && result.seasonNumber != null)
                        result.seasonNumber to result.episodeNumber
                    else null
                }
            }
        } else null
    }
    val resolvedAnilistId = ids?.anilist
    val animeSkipDeferred = async {
        if (resolvedAnilistId != null) {
            fetchFromAnimeSkip(resolvedAnilistId, episode, null)
        } else emptyList()
    }

    var introDbIntervals = emptyList<SkipInterval>()
    if (resolvedImdbId != null && introDbConfigured) {
        val resolved = tvdbDeferred.await()
        // The caller's season wins and the TVDB mapping fills in. With neither, IntroDB is not
        // queried.
        val season = imdbSeason ?: resolved?.first
        if (season != null) {
            // Falls back from caller episode to TVDB episode to Kitsu episode. For example, Kitsu
            // episode 5 with no mapping queries 5.
            val targetEps = imdbEpisode ?: resolved?.second ?: episode
            introDbIntervals = fetchFromIntroDb(resolvedImdbId, season, targetEps)
        }
    }

    val merged = mergeByPriority(
        introDbIntervals,
        aniSkipDeferred.await(),
        animeSkipDeferred.await()
    )
    // Empty merges are stored too, so this key is not fetched again.
    cache[cacheKey] = merged
    merged
}
