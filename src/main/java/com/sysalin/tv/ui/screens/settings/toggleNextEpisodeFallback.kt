package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

/**
 * Flips the value in the given snapshot, so a stale snapshot writes the wrong state.
 */
private suspend fun PlaybackSettingsViewModel.toggleNextEpisodeFallback(settings: PlayerSettings) {
    setStreamAutoPlayNextEpisodeFallbackEnabled(!settings.streamAutoPlayNextEpisodeFallbackEnabled)
}
