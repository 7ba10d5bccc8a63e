package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.SeriesGraphShowDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/** Episode ratings with air dates, the second source of episode ratings. */
interface SeriesGraphApi {
    @GET("show/{imdbId}")
    suspend fun getShow(@Path("imdbId") imdbId: String): Response<SeriesGraphShowDto>
}
