package com.sysalin.tv.data.repository

import com.sysalin.tv.BuildConfig
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class SkipIntroRepository {

    /**
     * A key that still contains its own name or is blank counts as unconfigured, and then IntroDB
     * is never queried.
     */
    private val introDbConfigured =
        "INTRO_DB_API_KEY" !in BuildConfig.INTRO_DB_API_KEY &&
                BuildConfig.INTRO_DB_API_KEY.isNotBlank()

    private val simklResolver = SimklIdResolver()

    private val cache = mutableMapOf<String, List<SkipInterval>>()

    // ───────────────────────────────────────────────────────────────────────────
    // MAL entry point: MAL + Anilist + optional (IMDb + TVDb) IntroDB
    // ───────────────────────────────────────────────────────────────────────────

    suspend fun getSkipIntervalsForMal(
        malId: String,
        episode: Int,
        imdbId: String? = null,
        imdbSeason: Int? = null,
        imdbEpisode: Int? = null
    ): List<SkipInterval> = coroutineScope {
        // The key holds only the MAL id and episode, so the IMDb arguments do not change a cached
        // result.
        val cacheKey = "mal:$malId:$episode"
        cache[cacheKey]?.let { return@coroutineScope it }

        val aniSkipDeferred = async { fetchAniSkipIntervals(malId, episode) }
        val simklIdsDeferred = async { fetchSimklIds(malId) }

        // Simkl IDs are awaited first because both the TVDb lookup and the AnimeSkip fetch need
        // them, while AniSkip keeps running.
        val simklIds = simklIdsDeferred.await()
        val resolvedImdbId = imdbId ?: simklIds?.imdb

        // TVDb coordinates are only looked up when the caller gave no season.
        val tvdbDeferred = async {
            if (introDbConfigured && resolvedImdbId != null && imdbSeason == null && simklIds != null) {
                simklResolver.resolveEpisodeTvdb("mal", malId, episode)
            } else null
        }

        val animeSkipDeferred = async {
            fetchAnimeSkipIntervals(simklIds?.anilist, episode)
        }

        // Resolve IntroDB coords: a season given by the caller wins over the TVDb
        // lookup; the episode falls back to the TVDb episode, then to the MAL episode.
        val introDbIntervals: List<SkipInterval> = if (
            introDbConfigured && resolvedImdbId != null
        ) {
            val resolved = tvdbDeferred.await()
            val coordS = imdbSeason ?: resolved?.first
            // With no caller coordinates and a TVDb result of (2, 5), the request is S2E5; without
            // a TVDb result the season stays null.
            val coordE = imdbEpisode ?: resolved?.second ?: episode
            // Without a season, no IntroDB request is made.
            if (coordS != null) {
                fetchFromIntroDb(resolvedImdbId, coordS, coordE)
            } else {
                emptyList()
            }
        } else {
            emptyList()
        }

        val aniSkip = aniSkipDeferred.await()
        val animeSkip = animeSkipDeferred.await()

        val result = mergeByPriority(introDbIntervals, aniSkip, animeSkip)
        cache[cacheKey] = result
        result
    }

}
