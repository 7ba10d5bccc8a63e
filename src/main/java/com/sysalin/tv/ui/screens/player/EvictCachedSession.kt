/*
 * Launches a coroutine in the receiver scope that waits five seconds, then clears the shared VOD
 * SimpleCache if one exists.
 */
package com.sysalin.tv.ui.screens.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun CoroutineScope.evictCachedSession() {
    launch {
        // Wait before clearing the shared cache.
        delay(5000)
        // The cache is read under vodCacheLock, and a null cache ends the coroutine.
        val cache = synchronized(PlayerMediaSourceFactory.vodCacheLock) {
            PlayerMediaSourceFactory.sharedSimpleCache
        } ?: return@launch
        PlayerMediaSourceFactory.clearAllCachedResources(cache)
    }
}
