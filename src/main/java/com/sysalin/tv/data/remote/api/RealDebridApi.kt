/*
 * Wraps Real-Debrid's torrent and link calls as Retrofit requests that all send the same
 * Authorization header. addMagnet returns the id that getTorrentInfo, selectFiles and
 * deleteTorrent take in their path. A non-2xx reply comes back as an unsuccessful Response rather
 * than an exception.
 */
package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.RealDebridAddMagnetDto
import com.sysalin.tv.data.remote.dto.RealDebridTorrentInfoDto
import com.sysalin.tv.data.remote.dto.RealDebridUnrestrictDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/** Real-Debrid REST 1.0; [authorization] is "Bearer <api key>". */
interface RealDebridApi {
    /**
     * Form-encoded, so the magnet travels as a body field rather than in the url.
     */
    @FormUrlEncoded
    @POST("torrents/addMagnet")
    suspend fun addMagnet(
        @Header("Authorization") authorization: String,
        @Field("magnet") magnet: String,
    ): Response<RealDebridAddMagnetDto>

    /**
     * Returns status, files and links for one torrent, and can be called again to follow its
     * progress.
     */
    @GET("torrents/info/{id}")
    suspend fun getTorrentInfo(
        @Header("Authorization") authorization: String,
        @Path("id") id: String,
    ): Response<RealDebridTorrentInfoDto>

    /** [files] is a comma-separated list of file ids, or "all". */
    @FormUrlEncoded
    @POST("torrents/selectFiles/{id}")
    suspend fun selectFiles(
        @Header("Authorization") authorization: String,
        @Path("id") id: String,
        @Field("files") files: String,
    ): Response<ResponseBody>

    @DELETE("torrents/delete/{id}")
    suspend fun deleteTorrent(
        @Header("Authorization") authorization: String,
        @Path("id") id: String,
    ): Response<ResponseBody>

    /**
     * Form-encoded like addMagnet; it sends one hoster link, such as an entry of
     * RealDebridTorrentInfoDto.links.
     */
    @FormUrlEncoded
    @POST("unrestrict/link")
    suspend fun unrestrictLink(
        @Header("Authorization") authorization: String,
        @Field("link") link: String,
    ): Response<RealDebridUnrestrictDto>
}
