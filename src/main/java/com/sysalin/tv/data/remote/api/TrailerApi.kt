package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.TrailerResponseDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/** Trailer links of a title by its TMDB id; [type] is "movie" or "tv". */
interface TrailerApi {
    @GET("trailers/{type}/{tmdbId}")
    suspend fun getTrailers(
        @Path("type") type: String,
        @Path("tmdbId") tmdbId: Int,
    ): Response<TrailerResponseDto>
}
