package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.BuildConfig
import com.sysalin.tv.data.remote.dto.AnimeSkipEpisodeDto
import com.sysalin.tv.data.remote.dto.AnimeSkipGraphQlRequest
import com.sysalin.tv.data.remote.dto.IntroDbSegmentDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

// The three interval sources of SkipIntroRepository. Each answers an empty list on a miss or any
// failure, so one source being down never hides the others.

private const val TAG = "SkipIntroRepository"

/** IntroDB's intro, recap and outro of an IMDb episode. */
internal suspend fun SkipIntroRepository.fetchFromIntroDb(imdbId: String, season: Int, episode: Int): List<SkipInterval> =
    skipSource("IntroDB") {
        val response = introDbApi.getSegments(BuildConfig.INTRO_DB_API_KEY, imdbId, season, episode)
        val body = response.body()
        if (!response.isSuccessful || body == null) return@skipSource emptyList()
        listOfNotNull(
            body.intro.toInterval("intro"),
            body.recap.toInterval("recap"),
            body.outro.toInterval("outro"),
        )
    }

private fun IntroDbSegmentDto?.toInterval(type: String): SkipInterval? {
    val start = this?.startMs ?: return null
    val end = endMs ?: return null
    if (end <= start) return null
    return SkipInterval(start / 1000.0, end / 1000.0, type, "introdb")
}

/** AniSkip's openings, endings and recaps of a MyAnimeList episode. */
internal suspend fun SkipIntroRepository.fetchFromAniSkip(malId: String, episode: Int): List<SkipInterval> =
    skipSource("AniSkip") {
        val response = aniSkipApi.getSkipTimes(malId, episode)
        val body = response.body()
        if (!response.isSuccessful || body == null || !body.found) return@skipSource emptyList()
        body.results.orEmpty()
            .filter { it.interval.endTime > it.interval.startTime }
            .map { SkipInterval(it.interval.startTime, it.interval.endTime, it.skipType, "aniskip") }
    }

/**
 * AnimeSkip's segments of an AniList episode (matched by its number or absolute number). AnimeSkip
 * marks only where a segment starts; it runs to the next mark, the last one to the episode's
 * length ([episodeDurationSec] when AnimeSkip does not know it). Needs the user's client id.
 */
internal suspend fun SkipIntroRepository.fetchFromAnimeSkip(
    anilistId: String,
    episode: Int,
    episodeDurationSec: Double?,
): List<SkipInterval> = skipSource("AnimeSkip") {
    val clientId = animeSkipSettingsDataStore.clientId.first()
    if (clientId.isBlank()) return@skipSource emptyList()
    val request = AnimeSkipGraphQlRequest(
        query = ANIME_SKIP_QUERY,
        variables = mapOf("service" to "ANILIST", "serviceId" to anilistId),
    )
    val response = animeSkipApi.query(clientId, request)
    val shows = response.body()?.data?.findShowsByExternalId
    if (!response.isSuccessful || shows == null) return@skipSource emptyList()
    val match = shows.asSequence()
        .flatMap { it.episodes.orEmpty().asSequence() }
        .firstOrNull { it.number?.trim()?.toIntOrNull() == episode }
        ?: shows.asSequence()
            .flatMap { it.episodes.orEmpty().asSequence() }
            .firstOrNull { it.absoluteNumber?.trim()?.toIntOrNull() == episode }
        ?: return@skipSource emptyList()
    match.toIntervals(episodeDurationSec)
}

private fun AnimeSkipEpisodeDto.toIntervals(episodeDurationSec: Double?): List<SkipInterval> {
    val marks = timestamps.orEmpty().sortedBy { it.at }
    val endOfEpisode = baseDuration?.takeIf { it > 0.0 } ?: episodeDurationSec
    return marks.mapIndexedNotNull { index, mark ->
        val type = animeSkipSegmentType(mark.type?.name) ?: return@mapIndexedNotNull null
        val end = marks.getOrNull(index + 1)?.at ?: endOfEpisode ?: return@mapIndexedNotNull null
        if (end <= mark.at) return@mapIndexedNotNull null
        SkipInterval(mark.at, end, type, "animeskip")
    }
}

/** AnimeSkip's timestamp type names in the skip types the player knows; null for content. */
private fun animeSkipSegmentType(name: String?): String? = when (name?.trim()?.lowercase()) {
    "intro", "new intro" -> "op"
    "mixed intro" -> "mixed-op"
    "credits", "new credits" -> "ed"
    "mixed credits" -> "mixed-ed"
    "recap" -> "recap"
    else -> null
}

private const val ANIME_SKIP_QUERY =
    "query(\$service: ExternalService!, \$serviceId: String!) { " +
        "findShowsByExternalId(service: \$service, serviceId: \$serviceId) { " +
        "id name episodes { number absoluteNumber season baseDuration timestamps { at type { name } } } } }"

/**
 * Intervals of a movie. Only anime movies have any (AniSkip and AnimeSkip, as their episode 1;
 * IntroDB covers episodes only): addressed by a MAL or Kitsu id in [effectiveId], or by an IMDb id
 * ([effectiveId] or [id]) that Simkl maps to an anime. Cached per effective id, also when empty.
 */
internal suspend fun SkipIntroRepository.movieSkipIntervals(id: String, effectiveId: String): List<SkipInterval> {
    val cacheKey = "movie:$effectiveId"
    cache[cacheKey]?.let { return it }
    val sourceId = effectiveId.split(":").getOrNull(1)
    val ids = when {
        effectiveId.startsWith("mal:") && sourceId != null -> malSimklIdsDeferred(sourceId)
        effectiveId.startsWith("kitsu:") && sourceId != null -> simklIdsForKitsu(sourceId)
        else -> listOf(effectiveId, id)
            .map { it.substringBefore(':') }
            .firstOrNull { it.startsWith("tt") }
            ?.let { simklResolver.resolveIds("imdb", it) }
    }
    val malId = if (effectiveId.startsWith("mal:")) sourceId else ids?.mal
    val aniSkip = malId?.let { fetchFromAniSkip(it, MOVIE_EPISODE) }.orEmpty()
    val animeSkip = ids?.anilist?.let { fetchFromAnimeSkip(it, MOVIE_EPISODE, null) }.orEmpty()
    return mergeByPriority(aniSkip, animeSkip).also { cache[cacheKey] = it }
}

private const val MOVIE_EPISODE = 1

private inline fun skipSource(name: String, block: () -> List<SkipInterval>): List<SkipInterval> =
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w(TAG, "$name lookup failed: ${e.message}")
        emptyList()
    }
