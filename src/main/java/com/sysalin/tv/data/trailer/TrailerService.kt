package com.sysalin.tv.data.trailer

import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.remote.api.TrailerApi
import javax.inject.Inject
import javax.inject.Singleton

/** Trailers of titles: found through [trailerApi] and TMDB, played through [inAppYouTubeExtractor]. */
@Singleton
class TrailerService @Inject constructor(
    private val trailerApi: TrailerApi,
    private val tmdbApi: TmdbApi,
    private val inAppYouTubeExtractor: InAppYouTubeExtractor,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val tmdbService: TmdbService,
    private val trailerSettingsDataStore: TrailerSettingsDataStore,
)
