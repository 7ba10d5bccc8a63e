/*
 * Suspending wrapper that hands the given SimpleCache to
 * PlayerMediaSourceFactory.clearAllCachedResources.
 */
package com.sysalin.tv.ui.screens.player

import androidx.media3.datasource.cache.SimpleCache

internal suspend fun clearStaleVodCache(cache: SimpleCache) {
    PlayerMediaSourceFactory.clearAllCachedResources(cache)
}
