package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

/**
 * Writes the inverse of settings.sysalinPerformanceModeEnabled, so pass the latest snapshot.
 */
suspend fun PlaybackSettingsViewModel.toggleSysalinPerformanceMode(settings: PlayerSettings) {
    setSysalinPerformanceModeEnabled(!settings.sysalinPerformanceModeEnabled)
}
