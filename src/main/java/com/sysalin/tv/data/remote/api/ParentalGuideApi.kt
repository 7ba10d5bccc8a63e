/*
 * Fetches a title's parental guide, with the title's IMDb id placed in the path.
 */
package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.ParentalGuideDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ParentalGuideApi {
    @GET("parental-guide/{imdbId}")
    suspend fun getParentalGuide(@Path("imdbId") imdbId: String): Response<ParentalGuideDto>
}
