package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

/**
 * The new value is the opposite of the passed snapshot, not a fresh read.
 */
private suspend fun PlaybackSettingsViewModel.toggleStillWatching(settings: PlayerSettings) {
    setStillWatchingEnabled(!settings.stillWatchingEnabled)
}
