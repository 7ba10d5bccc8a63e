package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.data.remote.api.UniqueContributionsApi
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The project's contributors, from [api] at [baseUrl] (the setting NetworkModule provides). */
@Singleton
class GitHubContributorsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: UniqueContributionsApi,
    private val baseUrl: String,
)
