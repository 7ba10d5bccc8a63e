/*
 * Writes the inverse of settings.vodCacheEnabled; a stale snapshot can rewrite the stored value.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleVodCacheEnabled(settings: PlayerSettings) {
    setVodCacheEnabled(!settings.vodCacheEnabled)
}
