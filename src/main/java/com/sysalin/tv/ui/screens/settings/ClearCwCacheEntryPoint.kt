package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Gives a settings screen, which is not injected, the Continue Watching enrichment cache it
 * clears. Fetched with EntryPointAccessors.fromApplication.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ClearCwCacheEntryPoint {
    fun cwEnrichmentCache(): ContinueWatchingEnrichmentCache
}
