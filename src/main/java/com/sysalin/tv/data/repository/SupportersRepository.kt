package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.data.remote.api.SupportersApi
import com.sysalin.tv.data.remote.dto.SupporterDto
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The app's supporters, from [api]. */
@Singleton
class SupportersRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: SupportersApi,
) {
    /** The supporters as the service lists them; a failed request is a failure. */
    suspend fun getSupporters(): Result<List<SupporterDto>> = runCatching {
        val response = api.getSupporters()
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        response.body().orEmpty()
    }
}
