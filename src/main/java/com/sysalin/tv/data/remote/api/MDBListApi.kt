package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.MDBListTitleDto
import com.sysalin.tv.data.remote.dto.MDBListUserDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** MDBList's public API (ratings); the api key goes as a query parameter. */
interface MDBListApi {
    /** One title with its ratings; [provider] is "imdb" or "tmdb", [type] "movie" or "show". */
    @GET("{provider}/{type}/{id}")
    suspend fun getTitle(
        @Path("provider") provider: String,
        @Path("type") type: String,
        @Path("id") id: String,
        @Query("apikey") apiKey: String,
    ): Response<MDBListTitleDto>

    /** The account the key belongs to; used to check a key. */
    @GET("user")
    suspend fun getUser(@Query("apikey") apiKey: String): Response<MDBListUserDto>
}
