package com.sysalin.tv.data.repository

import com.sysalin.tv.data.remote.api.ParentalGuideApi
import com.sysalin.tv.data.remote.dto.ParentalGuideDto
import javax.inject.Inject
import javax.inject.Singleton

/** Parental-guide notes of titles, from [api]. */
@Singleton
class ParentalGuideRepository @Inject constructor(
    private val api: ParentalGuideApi,
) {
    /** The title's advisories by category; null when the service has none for it. */
    suspend fun getParentalGuide(imdbId: String): ParentalGuideDto? =
        api.getParentalGuide(imdbId).takeIf { it.isSuccessful }?.body()
}
