package com.sysalin.tv.kinohub

import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Gives [KinoHubLocaleSync] access to the stores it updates on a locale change.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
internal interface KinoHubLocaleSyncEntryPoint {
    /**
     * Fetched via EntryPointAccessors from the application, since this object is not injected.
     */
    fun cwEnrichmentCache(): ContinueWatchingEnrichmentCache
    fun tmdbSettings(): TmdbSettingsDataStore
}
