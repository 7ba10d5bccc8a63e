/*
 * Fetches the supporter list, a bare JSON array, with no key or parameters.
 */
package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.SupporterDto
import retrofit2.Response
import retrofit2.http.GET

interface SupportersApi {
    @GET("supporters")
    suspend fun getSupporters(): Response<List<SupporterDto>>
}
