package com.sysalin.tv.data.repository

import com.sysalin.tv.data.remote.api.ImdbTapframeApi
import com.sysalin.tv.data.remote.api.SeriesGraphApi
import javax.inject.Inject
import javax.inject.Singleton

/** IMDb ratings of a series' episodes, from [imdbTapframeApi] and [seriesGraphApi]. */
@Singleton
class ImdbEpisodeRatingsRepository @Inject constructor(
    private val imdbTapframeApi: ImdbTapframeApi,
    private val seriesGraphApi: SeriesGraphApi,
)
