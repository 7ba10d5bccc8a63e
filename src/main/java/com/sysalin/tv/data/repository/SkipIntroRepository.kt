/*
 * Collects skip intervals for an episode from IntroDB, AniSkip and AnimeSkip, merges them by
 * priority and caches the result. For a MAL entry, the AniSkip lookup and the Simkl id lookup
 * start together. Once the Simkl ids arrive, they supply a fallback IMDb id, the optional TVDb
 * coordinate lookup and the Anilist id for AnimeSkip, which then run concurrently. IntroDB is
 * queried only when its key is configured and an IMDb id is known.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.BuildConfig
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore
import com.sysalin.tv.data.remote.api.AniSkipApi
import com.sysalin.tv.data.remote.api.AnimeSkipApi
import com.sysalin.tv.data.remote.api.IntroDbApi
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

@Singleton
class SkipIntroRepository @Inject constructor(
    internal val introDbApi: IntroDbApi,
    internal val aniSkipApi: AniSkipApi,
    internal val animeSkipApi: AnimeSkipApi,
    internal val simklResolver: SimklIdResolver,
    internal val animeSkipSettingsDataStore: AnimeSkipSettingsDataStore,
    private val tmdbService: TmdbService,
) {

    /**
     * True only when the build key is non-blank and does not contain its own field name as text.
     */
    internal val introDbConfigured =
        "INTRO_DB_API_KEY" !in BuildConfig.INTRO_DB_API_KEY &&
                BuildConfig.INTRO_DB_API_KEY.isNotBlank()

    /**
     * Shared by every call on this singleton, so a concurrent map is used for writes from parallel
     * coroutines.
     */
    internal val cache = ConcurrentHashMap<String, List<SkipInterval>>()

    internal val tvdbEpisodeRepository = TvdbEpisodeRepository(tmdbService.tmdbApi)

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
        // The key leaves out the IMDb arguments, so any later call for the same MAL id and episode
        // returns the first stored list.
        val cacheKey = "mal:$malId:$episode"
        cache[cacheKey]?.let { return@coroutineScope it }

        val aniSkipDeferred = async { malAniSkipDeferred(malId, episode) }
        val simklIdsDeferred = async { malSimklIdsDeferred(malId) }

        // Simkl ids must be awaited first, because the IMDb fallback, the TVDb lookup and
        // AnimeSkip all depend on them.
        val simklIds = simklIdsDeferred.await()
        val resolvedImdbId = imdbId ?: simklIds?.imdb

        // TVDb coordinates are only looked up when the caller gave no season.
        val tvdbDeferred = async {
            if (introDbConfigured && resolvedImdbId != null && imdbSeason == null && simklIds != null) {
                simklResolver.resolveEpisodeTvdb("mal", malId, episode)
            } else null
        }

        val animeSkipDeferred = async {
            malAnimeSkipDeferred(simklIds?.anilist, episode)
        }

        // Resolve IntroDB coords: a season given by the caller wins over the TVDb
        // lookup; the episode falls back to the TVDb episode, then to the MAL episode.
        val introDbIntervals: List<SkipInterval> = if (
            introDbConfigured && resolvedImdbId != null
        ) {
            val resolved = tvdbDeferred.await()
            // With no season from the caller and TVDb giving (1, 13), the lookup uses S1E13. If
            // the caller passes season 2 for MAL episode 5, TVDb is skipped and the lookup uses
            // S2E5.
            val coordS = imdbSeason ?: resolved?.first
            val coordE = imdbEpisode ?: resolved?.second ?: episode
            if (coordS != null) {
                fetchFromIntroDb(resolvedImdbId, coordS, coordE)
            } else {
                emptyList()
            }
        } else {
            emptyList()
        }

        // These are awaited after IntroDB, so they overlap with it.
        val aniSkip = aniSkipDeferred.await()
        val animeSkip = animeSkipDeferred.await()

        val result = mergeByPriority(introDbIntervals, aniSkip, animeSkip)
        // Empty results are cached too. Two simultaneous calls may both fetch, and the last write
        // wins.
        cache[cacheKey] = result
        result
    }

    /** IntroDB, AniSkip and AnimeSkip intervals of an IMDb episode; empty without an IMDb id. */
    suspend fun getSkipIntervals(imdbId: String?, season: Int, episode: Int): List<SkipInterval> =
        getSkipIntervalsBody(imdbId, season, episode)

    /** Intervals of a movie; see [movieSkipIntervals]. */
    suspend fun getMovieSkipIntervals(id: String, effectiveId: String): List<SkipInterval> =
        movieSkipIntervals(id, effectiveId)
}
