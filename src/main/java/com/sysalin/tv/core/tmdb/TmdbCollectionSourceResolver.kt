package com.sysalin.tv.core.tmdb

import com.sysalin.tv.data.local.TmdbSettingsDataStore
import javax.inject.Inject
import javax.inject.Singleton

/** Resolves TMDB collections used as folder sources, in the profile's TMDB language. */
@Singleton
class TmdbCollectionSourceResolver @Inject constructor(
    private val tmdbMetadataService: TmdbMetadataService,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
)
