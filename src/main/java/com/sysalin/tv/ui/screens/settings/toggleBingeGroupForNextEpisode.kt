package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

/**
 * Negates the snapshot's flag, so calling twice with one snapshot writes the same value.
 */
private suspend fun PlaybackSettingsViewModel.toggleBingeGroupForNextEpisode(settings: PlayerSettings) {
    setStreamAutoPlayPreferBingeGroupForNextEpisode(!settings.streamAutoPlayPreferBingeGroupForNextEpisode)
}
