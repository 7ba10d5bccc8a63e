package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.ImdbEpisodeRatingsDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/** IMDb episode ratings of a show, by its IMDb id. */
interface ImdbTapframeApi {
    @GET("ratings/{imdbId}")
    suspend fun getEpisodeRatings(@Path("imdbId") imdbId: String): Response<ImdbEpisodeRatingsDto>
}
