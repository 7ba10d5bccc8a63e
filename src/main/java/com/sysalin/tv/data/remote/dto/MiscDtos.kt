/*
 * Holds the reply and request shapes for the smaller services: MDBList ratings and key checks,
 * IMDb and SeriesGraph episode ratings, parental guides, supporters, contributors, trailers and
 * playback issue reports. Most fields are nullable with defaults. A few are required: a rating's
 * source, an episode's season and episode, and a guide category. A reply that lacks one of these
 * cannot be read into its class. PlaybackIssueReportDto goes the other way, sent out as a request
 * body.
 */
package com.sysalin.tv.data.remote.dto

import com.squareup.moshi.Json

// ---- MDBList ratings ---------------------------------------------------------------------

data class MDBListTitleDto(
    val title: String? = null,
    val year: Int? = null,
    val type: String? = null,
    val ids: MDBListIdsDto? = null,
    val ratings: List<MDBListRatingDto>? = null,
)

/**
 * Ids of one title across services; [imdb] is text while the others are numeric Longs.
 */
data class MDBListIdsDto(
    val imdb: String? = null,
    val tmdb: Long? = null,
    val trakt: Long? = null,
    val tvdb: Long? = null,
)

/**
 * [source] is the only required field; [value] is a Double and [score] an Int, and either may be
 * absent for a given source.
 */
data class MDBListRatingDto(
    /** "imdb", "tmdb", "trakt", "letterboxd", "tomatoes", "audience", "metacritic", ... */
    val source: String,
    val value: Double? = null,
    val score: Int? = null,
    val votes: Int? = null,
    val url: String? = null,
)

/**
 * The account reply that MDBListApi.getUser returns; [apiRequests] and [apiRequestsCount] are both
 * plain Ints.
 */
data class MDBListUserDto(
    @Json(name = "user_id") val userId: Long? = null,
    val username: String? = null,
    @Json(name = "patron_status") val patronStatus: String? = null,
    @Json(name = "api_requests") val apiRequests: Int? = null,
    @Json(name = "api_requests_count") val apiRequestsCount: Int? = null,
)

// ---- IMDb episode ratings ----------------------------------------------------------------

data class ImdbEpisodeRatingsDto(
    @Json(name = "imdb_id") val imdbId: String? = null,
    val episodes: List<ImdbEpisodeRatingDto>? = null,
)

/**
 * [season] and [episode] are required and together key each rating; [airDate] stays as raw text.
 */
data class ImdbEpisodeRatingDto(
    val season: Int,
    val episode: Int,
    val title: String? = null,
    val rating: Double? = null,
    val votes: Int? = null,
    @Json(name = "air_date") val airDate: String? = null,
)

/**
 * The same episode data as ImdbEpisodeRatingsDto, but without vote counts.
 */
data class SeriesGraphShowDto(
    val title: String? = null,
    val episodes: List<SeriesGraphEpisodeDto>? = null,
)

/**
 * Like ImdbEpisodeRatingDto but without votes; [season] and [episode] are likewise required.
 */
data class SeriesGraphEpisodeDto(
    val season: Int,
    val episode: Int,
    val title: String? = null,
    val rating: Double? = null,
    @Json(name = "air_date") val airDate: String? = null,
)

// ---- Parental guide ----------------------------------------------------------------------

data class ParentalGuideDto(
    @Json(name = "imdb_id") val imdbId: String? = null,
    val categories: List<ParentalGuideCategoryDto>? = null,
)

/**
 * [category] is required, so an entry without it cannot be read.
 */
data class ParentalGuideCategoryDto(
    /** "nudity", "violence", "profanity", "alcohol", "frightening". */
    val category: String,
    /** "none", "mild", "moderate" or "severe". */
    val severity: String? = null,
)

// ---- Supporters and contributors ---------------------------------------------------------

data class SupporterDto(
    val id: String? = null,
    val name: String? = null,
    @Json(name = "avatar_url") val avatarUrl: String? = null,
    @Json(name = "profile_url") val profileUrl: String? = null,
    val tier: String? = null,
    val amount: Double? = null,
)

/**
 * One contributor as the code host lists it; [contributions] is that login's count.
 */
data class ContributorDto(
    val login: String? = null,
    @Json(name = "avatar_url") val avatarUrl: String? = null,
    @Json(name = "html_url") val htmlUrl: String? = null,
    val contributions: Int? = null,
)

// ---- Trailers ----------------------------------------------------------------------------

data class TrailerResponseDto(
    val trailers: List<TrailerSourceDto>? = null,
)

/**
 * One trailer, given either as a direct [url] or as a [youtubeId], so either one may be null.
 */
data class TrailerSourceDto(
    val url: String? = null,
    @Json(name = "youtube_id") val youtubeId: String? = null,
    val quality: String? = null,
    val lang: String? = null,
    val type: String? = null,
)

// ---- Reports -----------------------------------------------------------------------------

/** A playback failure the user chose to report. */
data class PlaybackIssueReportDto(
    @Json(name = "app_version") val appVersion: String,
    @Json(name = "device_model") val deviceModel: String,
    @Json(name = "android_version") val androidVersion: String,
    @Json(name = "content_id") val contentId: String? = null,
    @Json(name = "content_type") val contentType: String? = null,
    @Json(name = "video_id") val videoId: String? = null,
    @Json(name = "addon_name") val addonName: String? = null,
    @Json(name = "player_engine") val playerEngine: String? = null,
    @Json(name = "error_message") val errorMessage: String? = null,
    @Json(name = "error_code") val errorCode: Int? = null,
    @Json(name = "error_code_name") val errorCodeName: String? = null,
    @Json(name = "exception_class") val exceptionClass: String? = null,
    @Json(name = "cause_class") val causeClass: String? = null,
    @Json(name = "cause_message") val causeMessage: String? = null,
    @Json(name = "http_status") val httpStatus: Int? = null,
    val diagnostics: Map<String, Any?>? = null,
    val note: String? = null,
)
