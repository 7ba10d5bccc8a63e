package com.sysalin.tv.ui.screens.player

import android.util.Log
import androidx.media3.datasource.cache.CacheDataSource

/** Counts bytes served from the VOD cache and logs cache bypass events. */
internal class VodCacheEventListener : CacheDataSource.EventListener {
    override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
        // Adds each read's byte count to a shared running total.
        PlayerMediaSourceFactory.vodCacheBytesReadFromCache.addAndGet(cachedBytesRead)
    }

    override fun onCacheIgnored(reason: Int) {
        // Only logged, and playback is not interrupted.
        Log.w("PlayerMediaSource", "VOD_CACHE: read bypassed the cache, reason=$reason")
    }
}
