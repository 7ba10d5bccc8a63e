/*
 * Declares the Trakt calls: device sign-in and token upkeep, the user's playback progress,
 * history, watchlist and lists, scrobbling, and public lookups. Sign-in runs in order:
 * requestDeviceCode first, then pollDeviceToken until a token arrives, after which refreshToken
 * and revokeToken manage that token. Where authorization is nullable, passing null makes Retrofit
 * send no header, which is how public data is read signed out. Every method returns a Retrofit
 * Response, so HTTP errors such as the 400 seen while polling arrive as unsuccessful responses
 * rather than exceptions.
 */
package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.TraktCommentDto
import com.sysalin.tv.data.remote.dto.TraktDeviceCodeDto
import com.sysalin.tv.data.remote.dto.TraktDeviceCodeRequestDto
import com.sysalin.tv.data.remote.dto.TraktDeviceTokenRequestDto
import com.sysalin.tv.data.remote.dto.TraktListDto
import com.sysalin.tv.data.remote.dto.TraktListItemDto
import com.sysalin.tv.data.remote.dto.TraktMediaDto
import com.sysalin.tv.data.remote.dto.TraktPlaybackDto
import com.sysalin.tv.data.remote.dto.TraktRefreshTokenRequestDto
import com.sysalin.tv.data.remote.dto.TraktRevokeTokenRequestDto
import com.sysalin.tv.data.remote.dto.TraktScrobbleRequestDto
import com.sysalin.tv.data.remote.dto.TraktSearchResultDto
import com.sysalin.tv.data.remote.dto.TraktSeasonDto
import com.sysalin.tv.data.remote.dto.TraktSyncRequestDto
import com.sysalin.tv.data.remote.dto.TraktTokenDto
import com.sysalin.tv.data.remote.dto.TraktUserDto
import com.sysalin.tv.data.remote.dto.TraktWatchedDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Trakt API. The client's OkHttp adds trakt-api-key and trakt-api-version; calls on the user's
 * data take [authorization] "Bearer <access token>". [type] is "movies" or "shows" (or
 * "episodes" where Trakt allows it).
 */
interface TraktApi {
    /**
     * First step of the device sign-in flow, which the OAuth device authorization grant defines.
     */
    @POST("oauth/device/code")
    suspend fun requestDeviceCode(@Body body: TraktDeviceCodeRequestDto): Response<TraktDeviceCodeDto>

    /** 400 while the user has not yet approved; 200 with the token once they have. */
    @POST("oauth/device/token")
    suspend fun pollDeviceToken(@Body body: TraktDeviceTokenRequestDto): Response<TraktTokenDto>

    /**
     * Returns the same TraktTokenDto shape as pollDeviceToken.
     */
    @POST("oauth/token")
    suspend fun refreshToken(@Body body: TraktRefreshTokenRequestDto): Response<TraktTokenDto>

    /**
     * The reply stays a raw ResponseBody, so callers can judge it only by its status.
     */
    @POST("oauth/revoke")
    suspend fun revokeToken(@Body body: TraktRevokeTokenRequestDto): Response<ResponseBody>

    /**
     * Identifies the account from the bearer token alone, with no user segment in the path.
     */
    @GET("users/me")
    suspend fun getMe(@Header("Authorization") authorization: String): Response<TraktUserDto>

    /** Seasons of a show with their episodes; [id] is a Trakt id, slug or IMDb id. */
    @GET("shows/{id}/seasons")
    suspend fun getShowSeasons(
        @Path("id") id: String,
        @Query("extended") extended: String = "episodes",
    ): Response<List<TraktSeasonDto>>

    /**
     * [idType] tells Trakt what kind of id [id] is; when [type] is null, it is left out of the
     * url.
     */
    @GET("search/{idType}/{id}")
    suspend fun searchById(
        @Path("idType") idType: String,
        @Path("id") id: String,
        @Query("type") type: String? = null,
    ): Response<List<TraktSearchResultDto>>

    /**
     * The user's paused progress for [type].
     */
    @GET("sync/playback/{type}")
    suspend fun getPlayback(
        @Header("Authorization") authorization: String,
        @Path("type") type: String,
    ): Response<List<TraktPlaybackDto>>

    /**
     * [id] is a Long playback entry id under sync/playback, unlike the String title ids used
     * elsewhere.
     */
    @DELETE("sync/playback/{id}")
    suspend fun removePlayback(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
    ): Response<ResponseBody>

    /**
     * The titles the user has watched for [type]; addToHistory and removeFromHistory change this
     * set.
     */
    @GET("sync/watched/{type}")
    suspend fun getWatched(
        @Header("Authorization") authorization: String,
        @Path("type") type: String,
    ): Response<List<TraktWatchedDto>>

    /**
     * Takes the same TraktSyncRequestDto as removeFromHistory and the watchlist calls.
     */
    @POST("sync/history")
    suspend fun addToHistory(
        @Header("Authorization") authorization: String,
        @Body body: TraktSyncRequestDto,
    ): Response<ResponseBody>

    /**
     * Counterpart of addToHistory; it is a POST to a separate path, not a DELETE.
     */
    @POST("sync/history/remove")
    suspend fun removeFromHistory(
        @Header("Authorization") authorization: String,
        @Body body: TraktSyncRequestDto,
    ): Response<ResponseBody>

    /**
     * Yields the same TraktListItemDto shape as getListItems.
     */
    @GET("sync/watchlist/{type}")
    suspend fun getWatchlist(
        @Header("Authorization") authorization: String,
        @Path("type") type: String,
    ): Response<List<TraktListItemDto>>

    /**
     * Body shape matches the history calls.
     */
    @POST("sync/watchlist")
    suspend fun addToWatchlist(
        @Header("Authorization") authorization: String,
        @Body body: TraktSyncRequestDto,
    ): Response<ResponseBody>

    /**
     * Counterpart of addToWatchlist; like the history removal, it is a POST rather than a DELETE.
     */
    @POST("sync/watchlist/remove")
    suspend fun removeFromWatchlist(
        @Header("Authorization") authorization: String,
        @Body body: TraktSyncRequestDto,
    ): Response<ResponseBody>

    /**
     * [authorization] may be null when reading another user's public lists; Retrofit then sends no
     * header.
     */
    @GET("users/{user}/lists")
    suspend fun getUserLists(
        @Header("Authorization") authorization: String?,
        @Path("user") user: String,
    ): Response<List<TraktListDto>>

    /** One list of a user; public lists need no [authorization]. */
    @GET("users/{user}/lists/{list}")
    suspend fun getList(
        @Header("Authorization") authorization: String?,
        @Path("user") user: String,
        @Path("list") list: String,
    ): Response<TraktListDto>

    /** Creates one of the user's own lists: [body] holds its name, description and privacy. */
    @POST("users/{user}/lists")
    suspend fun createList(
        @Header("Authorization") authorization: String,
        @Path("user") user: String,
        @Body body: TraktListDto,
    ): Response<TraktListDto>

    /**
     * Sends [body] as the list's new fields; [list] names an existing list, as in getList's path.
     */
    @PUT("users/{user}/lists/{list}")
    suspend fun updateList(
        @Header("Authorization") authorization: String,
        @Path("user") user: String,
        @Path("list") list: String,
        @Body body: TraktListDto,
    ): Response<TraktListDto>

    /**
     * [type] defaults to "movie,show", so one call covers both kinds; when [page] and [limit] are
     * null, they are left out of the url.
     */
    @GET("users/{user}/lists/{list}/items/{type}")
    suspend fun getListItems(
        @Header("Authorization") authorization: String?,
        @Path("user") user: String,
        @Path("list") list: String,
        @Path("type") type: String = "movie,show",
        @Query("page") page: Int? = null,
        @Query("limit") limit: Int? = null,
    ): Response<List<TraktListItemDto>>

    /** [action] is "start", "pause" or "stop". */
    @POST("scrobble/{action}")
    suspend fun scrobble(
        @Header("Authorization") authorization: String,
        @Path("action") action: String,
        @Body body: TraktScrobbleRequestDto,
    ): Response<ResponseBody>

    /**
     * [type] here is a path segment; when [limit] is null, it is omitted.
     */
    @GET("{type}/{id}/related")
    suspend fun getRelated(
        @Path("type") type: String,
        @Path("id") id: String,
        @Query("limit") limit: Int? = null,
    ): Response<List<TraktMediaDto>>

    /**
     * [sort] sits in the path with a default of "likes", so unlike [page] and [limit] it is never
     * left out.
     */
    @GET("{type}/{id}/comments/{sort}")
    suspend fun getComments(
        @Path("type") type: String,
        @Path("id") id: String,
        @Path("sort") sort: String = "likes",
        @Query("page") page: Int? = null,
        @Query("limit") limit: Int? = null,
    ): Response<List<TraktCommentDto>>
}
