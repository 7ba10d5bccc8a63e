/*
 * Declares the single IntroDB request, which returns an episode's skip segments; the key goes in a
 * header and the show, season and episode go in the query.
 */
package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.IntroDbSegmentsDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/** IntroDB: intro/recap/outro segments of TV episodes by IMDb id. */
interface IntroDbApi {
    @GET("segments")
    suspend fun getSegments(
        @Header("X-API-Key") apiKey: String,
        @Query("imdb_id") imdbId: String,
        @Query("season") season: Int,
        @Query("episode") episode: Int,
    ): Response<IntroDbSegmentsDto>
}
