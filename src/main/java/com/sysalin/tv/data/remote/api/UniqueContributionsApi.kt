package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.ContributorDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/** Contributors of the project's repositories; the repository gives the full url. */
interface UniqueContributionsApi {
    @GET
    suspend fun getContributors(@Url url: String): Response<List<ContributorDto>>
}
