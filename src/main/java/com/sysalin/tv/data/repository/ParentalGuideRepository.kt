package com.sysalin.tv.data.repository

import com.sysalin.tv.data.remote.api.ParentalGuideApi
import javax.inject.Inject
import javax.inject.Singleton

/** Parental-guide notes of titles, from [api]. */
@Singleton
class ParentalGuideRepository @Inject constructor(
    private val api: ParentalGuideApi,
)
