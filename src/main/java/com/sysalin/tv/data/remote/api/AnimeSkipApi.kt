package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.AnimeSkipGraphQlRequest
import com.sysalin.tv.data.remote.dto.AnimeSkipGraphQlResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Anime Skip's GraphQL endpoint; every call needs the user's client id. */
interface AnimeSkipApi {
    @POST("graphql")
    suspend fun query(
        @Header("X-Client-ID") clientId: String,
        @Body request: AnimeSkipGraphQlRequest,
    ): Response<AnimeSkipGraphQlResponse>
}
