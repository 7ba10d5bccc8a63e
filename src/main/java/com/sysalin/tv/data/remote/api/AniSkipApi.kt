/*
 * Retrofit interface for AniSkip with one GET for an episode's skip times by MyAnimeList id.
 */
package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.AniSkipResponseDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** AniSkip: opening/ending times of anime episodes by MyAnimeList id. */
interface AniSkipApi {
    /**
     * Retrofit repeats types[] once per list entry; by default all five segment kinds are
     * requested, with episodeLength 0.0.
     */
    @GET("v2/skip-times/{malId}/{episode}")
    suspend fun getSkipTimes(
        @Path("malId") malId: String,
        @Path("episode") episode: Int,
        @Query("types[]") types: List<String> = listOf("op", "ed", "mixed-op", "mixed-ed", "recap"),
        @Query("episodeLength") episodeLength: Double = 0.0,
    ): Response<AniSkipResponseDto>
}
