package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.PremiumizeCacheCheckDto
import com.sysalin.tv.data.remote.dto.PremiumizeDirectDownloadDto
import com.sysalin.tv.data.remote.dto.PremiumizeItemListDto
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Premiumize.me API (base ".../api/"); the api key goes as a query parameter. */
interface PremiumizeApi {
    /** The files of a cached magnet or link, with direct links. */
    @FormUrlEncoded
    @POST("transfer/directdl")
    suspend fun directDownload(
        @Query("apikey") apiKey: String,
        @Field("src") source: String,
    ): Response<PremiumizeDirectDownloadDto>

    /** Every file of the account's cloud storage. */
    @GET("item/listall")
    suspend fun listAllItems(@Query("apikey") apiKey: String): Response<PremiumizeItemListDto>

    @GET("cache/check")
    suspend fun checkCache(
        @Query("apikey") apiKey: String,
        @Query("items[]") items: List<String>,
    ): Response<PremiumizeCacheCheckDto>
}
