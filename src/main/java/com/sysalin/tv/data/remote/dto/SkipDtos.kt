/*
 * Moshi models of three skip-segment services. IntroDB sends one object per episode, with an
 * optional start/end pair in milliseconds for each segment kind. AniSkip sends a list of results,
 * each with a kind and a seconds interval. Anime Skip is a GraphQL exchange: the data object nests
 * shows, episodes and point timestamps in seconds.
 */
package com.sysalin.tv.data.remote.dto

import com.squareup.moshi.Json

/** IntroDB: the segments of one episode, times in milliseconds; a missing kind is null. */
data class IntroDbSegmentsDto(
    @Json(name = "imdb_id") val imdbId: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val intro: IntroDbSegmentDto? = null,
    val recap: IntroDbSegmentDto? = null,
    val outro: IntroDbSegmentDto? = null,
)

/**
 * Either end may be null on its own, so a segment need not form a complete range.
 */
data class IntroDbSegmentDto(
    @Json(name = "start_ms") val startMs: Long? = null,
    @Json(name = "end_ms") val endMs: Long? = null,
)

/** AniSkip v2 skip times. */
data class AniSkipResponseDto(
    val found: Boolean = false,
    val results: List<AniSkipResultDto>? = null,
    val message: String? = null,
    val statusCode: Int? = null,
)

/**
 * Unlike most fields here, interval and skipType are non-null with no default.
 */
data class AniSkipResultDto(
    val interval: AniSkipIntervalDto,
    /** "op", "ed", "mixed-op", "mixed-ed" or "recap". */
    val skipType: String,
    val skipId: String? = null,
    val episodeLength: Double? = null,
)

/**
 * Fractional seconds, unlike IntroDB's milliseconds; for example, 90.5 here equals 90500 ms there.
 */
data class AniSkipIntervalDto(
    /** Seconds. */
    val startTime: Double,
    val endTime: Double,
)

/** An Anime Skip GraphQL request. */
data class AnimeSkipGraphQlRequest(
    val query: String,
    val variables: Map<String, Any?>? = null,
)

/**
 * A GraphQL reply can carry errors next to data or in place of it, so both are nullable.
 */
data class AnimeSkipGraphQlResponse(
    val data: AnimeSkipDataDto? = null,
    val errors: List<AnimeSkipErrorDto>? = null,
)

data class AnimeSkipErrorDto(
    val message: String? = null,
)

/**
 * Each field matches one query root, and a reply fills only the roots its query selected.
 */
data class AnimeSkipDataDto(
    val findShowsByExternalId: List<AnimeSkipShowDto>? = null,
    val findEpisodesByShowId: List<AnimeSkipEpisodeDto>? = null,
)

/**
 * A show may carry its episodes inline, in the same shape as findEpisodesByShowId.
 */
data class AnimeSkipShowDto(
    val id: String,
    val name: String? = null,
    val episodes: List<AnimeSkipEpisodeDto>? = null,
)

/**
 * season and absoluteNumber are strings too, so any numeric use needs a parse that can fail on
 * non-digits.
 */
data class AnimeSkipEpisodeDto(
    val id: String? = null,
    /** Numbers arrive as strings ("3"). */
    val number: String? = null,
    val absoluteNumber: String? = null,
    val season: String? = null,
    val baseDuration: Double? = null,
    val timestamps: List<AnimeSkipTimestampDto>? = null,
)

/**
 * This is a single point, not a start/end pair like the interval DTOs above.
 */
data class AnimeSkipTimestampDto(
    /** Seconds from the start of the episode. */
    val at: Double,
    val type: AnimeSkipTimestampTypeDto? = null,
)

data class AnimeSkipTimestampTypeDto(
    val name: String? = null,
)
