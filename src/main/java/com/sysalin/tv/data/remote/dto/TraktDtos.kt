/*
 * Moshi models of Trakt request and response bodies. The device-code, device-token, refresh and
 * revoke bodies fit the OAuth device flow. A device code is requested with the client id, polled
 * for a token at the given interval, and the token is later refreshed or revoked with the client
 * id and secret. TraktIdsDto cross-references one item across id schemes and appears in media,
 * episodes, users, lists and sync items. Sync bodies nest seasons and episodes under a show's ids.
 */
package com.sysalin.tv.data.remote.dto

import com.squareup.moshi.Json

/**
 * Starting the device flow sends only the client id, with no secret.
 */
data class TraktDeviceCodeRequestDto(
    @Json(name = "client_id") val clientId: String,
)

/**
 * expiresIn and interval are seconds; for example, expiresIn 600 with interval 5 allows at most
 * 120 polls before the code lapses.
 */
data class TraktDeviceCodeDto(
    @Json(name = "device_code") val deviceCode: String,
    @Json(name = "user_code") val userCode: String,
    @Json(name = "verification_url") val verificationUrl: String,
    @Json(name = "expires_in") val expiresIn: Int,
    /** Seconds to wait between token polls. */
    val interval: Int,
)

/**
 * code is the device code from TraktDeviceCodeDto, not the user code shown to the viewer.
 */
data class TraktDeviceTokenRequestDto(
    val code: String,
    @Json(name = "client_id") val clientId: String,
    @Json(name = "client_secret") val clientSecret: String,
)

/**
 * The defaults supply the out-of-band redirect URI and the refresh grant type, so callers pass
 * only the refresh token and the client pair.
 */
data class TraktRefreshTokenRequestDto(
    @Json(name = "refresh_token") val refreshToken: String,
    @Json(name = "client_id") val clientId: String,
    @Json(name = "client_secret") val clientSecret: String,
    @Json(name = "redirect_uri") val redirectUri: String = "urn:ietf:wg:oauth:2.0:oob",
    @Json(name = "grant_type") val grantType: String = "refresh_token",
)

data class TraktRevokeTokenRequestDto(
    val token: String,
    @Json(name = "client_id") val clientId: String,
    @Json(name = "client_secret") val clientSecret: String,
)

/**
 * createdAt is epoch seconds and expiresIn a span in seconds, so expiry is their sum; for example,
 * 1000 + 7776000 gives 7777000.
 */
data class TraktTokenDto(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String,
    @Json(name = "expires_in") val expiresIn: Long,
    @Json(name = "created_at") val createdAt: Long,
    @Json(name = "token_type") val tokenType: String? = null,
    val scope: String? = null,
)

/**
 * Each scheme is optional, so an item may be known by one id alone, such as a slug with no imdb
 * id.
 */
data class TraktIdsDto(
    val trakt: Long? = null,
    val slug: String? = null,
    val imdb: String? = null,
    val tmdb: Long? = null,
    val tvdb: Long? = null,
)

data class TraktUserDto(
    val username: String? = null,
    val name: String? = null,
    val ids: TraktIdsDto? = null,
)

data class TraktMediaDto(
    val title: String? = null,
    val year: Int? = null,
    val ids: TraktIdsDto? = null,
)

/**
 * firstAired stays a raw string; season and number may be null for a partly known episode.
 */
data class TraktEpisodeDto(
    val season: Int? = null,
    val number: Int? = null,
    val title: String? = null,
    val ids: TraktIdsDto? = null,
    @Json(name = "first_aired") val firstAired: String? = null,
)

/**
 * number is non-null here, unlike the nullable season of TraktEpisodeDto.
 */
data class TraktSeasonDto(
    val number: Int,
    val ids: TraktIdsDto? = null,
    val episodes: List<TraktEpisodeDto>? = null,
)

/** An unfinished playback (movie or episode) of the user. */
data class TraktPlaybackDto(
    val id: Long,
    val progress: Double? = null,
    @Json(name = "paused_at") val pausedAt: String? = null,
    val type: String? = null,
    val movie: TraktMediaDto? = null,
    val show: TraktMediaDto? = null,
    val episode: TraktEpisodeDto? = null,
)

/** A title the user watched, with the watched episodes of a show per season. */
data class TraktWatchedDto(
    val plays: Int? = null,
    @Json(name = "last_watched_at") val lastWatchedAt: String? = null,
    val movie: TraktMediaDto? = null,
    val show: TraktMediaDto? = null,
    val seasons: List<TraktWatchedSeasonDto>? = null,
)

/**
 * Episode numbers count within this season, so one episode is the pair of this number and
 * TraktWatchedEpisodeDto.number.
 */
data class TraktWatchedSeasonDto(
    val number: Int,
    val episodes: List<TraktWatchedEpisodeDto>? = null,
)

/**
 * plays counts this episode alone, apart from the title's total in TraktWatchedDto.
 */
data class TraktWatchedEpisodeDto(
    val number: Int,
    val plays: Int? = null,
    @Json(name = "last_watched_at") val lastWatchedAt: String? = null,
)

/** A list entry (watchlist, collection, custom list). */
data class TraktListItemDto(
    val rank: Int? = null,
    @Json(name = "listed_at") val listedAt: String? = null,
    val type: String? = null,
    val movie: TraktMediaDto? = null,
    val show: TraktMediaDto? = null,
)

/**
 * itemCount is the server's count, not the size of any list held here.
 */
data class TraktListDto(
    val name: String? = null,
    val description: String? = null,
    val privacy: String? = null,
    val ids: TraktIdsDto? = null,
    @Json(name = "item_count") val itemCount: Int? = null,
)

/**
 * spoiler and review are nullable, so null is neither true nor false.
 */
data class TraktCommentDto(
    val id: Long,
    val comment: String? = null,
    val spoiler: Boolean? = null,
    val review: Boolean? = null,
    @Json(name = "created_at") val createdAt: String? = null,
    val likes: Int? = null,
    val user: TraktUserDto? = null,
    @Json(name = "user_rating") val userRating: Int? = null,
)

/** Body of a scrobble: the movie or the episode (with its show) and the progress in percent. */
data class TraktScrobbleRequestDto(
    val progress: Double,
    val movie: TraktMediaDto? = null,
    val show: TraktMediaDto? = null,
    val episode: TraktEpisodeDto? = null,
)

/** Body of sync/history, sync/watchlist and their remove calls. */
data class TraktSyncRequestDto(
    val movies: List<TraktSyncItemDto>? = null,
    val shows: List<TraktSyncItemDto>? = null,
    val episodes: List<TraktSyncItemDto>? = null,
)

/**
 * ids is the only required field; seasons lets a show entry name just some episodes, for example
 * episodes 2 and 3 of season 1.
 */
data class TraktSyncItemDto(
    val ids: TraktIdsDto,
    @Json(name = "watched_at") val watchedAt: String? = null,
    val seasons: List<TraktSyncSeasonDto>? = null,
)

data class TraktSyncSeasonDto(
    val number: Int,
    val episodes: List<TraktSyncEpisodeDto>? = null,
)

/**
 * Each episode can carry its own watchedAt, apart from the item's.
 */
data class TraktSyncEpisodeDto(
    val number: Int,
    @Json(name = "watched_at") val watchedAt: String? = null,
)

/**
 * type tells which of movie, show or episode this result is about.
 */
data class TraktSearchResultDto(
    val type: String? = null,
    val movie: TraktMediaDto? = null,
    val show: TraktMediaDto? = null,
    val episode: TraktEpisodeDto? = null,
)
