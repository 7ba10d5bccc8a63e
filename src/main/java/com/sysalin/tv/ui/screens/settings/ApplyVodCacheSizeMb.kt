/*
 * Hands mb unchanged to setVodCacheSizeMb; the call suspends until it returns.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun PlaybackSettingsViewModel.applyVodCacheSizeMb(mb: Int) {
    setVodCacheSizeMb(mb)
}
