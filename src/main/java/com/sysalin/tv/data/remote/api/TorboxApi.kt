package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.TorboxCachedItemDto
import com.sysalin.tv.data.remote.dto.TorboxCreateTorrentDto
import com.sysalin.tv.data.remote.dto.TorboxResponseDto
import com.sysalin.tv.data.remote.dto.TorboxTorrentDto
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** TorBox API v1 (base ".../v1/api/"); [authorization] is "Bearer <api key>". */
interface TorboxApi {
    @Multipart
    @POST("torrents/createtorrent")
    suspend fun createTorrent(
        @Header("Authorization") authorization: String,
        @Part("magnet") magnet: RequestBody,
    ): Response<TorboxResponseDto<TorboxCreateTorrentDto>>

    /** Every torrent of the account, with its files. */
    @GET("torrents/mylist")
    suspend fun getTorrents(
        @Header("Authorization") authorization: String,
        @Query("bypass_cache") bypassCache: Boolean = true,
    ): Response<TorboxResponseDto<List<TorboxTorrentDto>>>

    /** One torrent of the account, with its files. */
    @GET("torrents/mylist")
    suspend fun getTorrent(
        @Header("Authorization") authorization: String,
        @Query("id") id: Int,
        @Query("bypass_cache") bypassCache: Boolean = true,
    ): Response<TorboxResponseDto<TorboxTorrentDto>>

    /** The download url of one file; TorBox takes the key as a query parameter here. */
    @GET("torrents/requestdl")
    suspend fun requestDownloadLink(
        @Query("token") token: String,
        @Query("torrent_id") torrentId: Int,
        @Query("file_id") fileId: Int?,
        @Query("zip_link") zipLink: Boolean = false,
    ): Response<TorboxResponseDto<String>>

    /** Which of the comma-separated [hashes] are cached, keyed by hash. */
    @GET("torrents/checkcached")
    suspend fun checkCached(
        @Header("Authorization") authorization: String,
        @Query("hash") hashes: String,
        @Query("format") format: String = "object",
        @Query("list_files") listFiles: Boolean = true,
    ): Response<TorboxResponseDto<Map<String, TorboxCachedItemDto>>>
}
