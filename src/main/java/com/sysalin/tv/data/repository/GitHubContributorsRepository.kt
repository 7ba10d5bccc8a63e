/*
 * Gathers contributors across the repositories in REPOSITORIES, calling the contributors endpoint
 * once per repository. Entries are merged by login, with contributions summed, and the list is
 * sorted most first. All of this runs inside runCatching, so any failure yields a failed Result.
 */
package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.data.remote.api.UniqueContributionsApi
import com.sysalin.tv.data.remote.dto.ContributorDto
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The project's contributors, from [api] at [baseUrl] (the setting NetworkModule provides). */
@Singleton
class GitHubContributorsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: UniqueContributionsApi,
    private val baseUrl: String,
) {
    /** Each person once over the project's repositories, their contributions added up, most first. */
    suspend fun getContributors(): Result<List<ContributorDto>> = runCatching {
        // Requests run one after another, in REPOSITORIES order.
        REPOSITORIES.flatMap { repository ->
            val response = api.getContributors("${baseUrl.trimEnd('/')}/repos/$repository/contributors")
            // A non-2xx response throws here, so one failing repository fails the whole result.
            check(response.isSuccessful) { "HTTP ${response.code()}" }
            // A null body counts as no contributors.
            response.body().orEmpty()
        }
            .filter { it.login != null }
            .groupBy { it.login }
            .map { (_, entries) -> entries.first().copy(contributions = entries.sumOf { it.contributions ?: 0 }) }
            .sortedByDescending { it.contributions }
    }

    private companion object {
        val REPOSITORIES = listOf("sysalin/sysalin-tv", "sysalin/sysalin-addons")
    }
}
