/*
 * Flips the libass player option; the value written is computed only from the passed
 * PlayerSettings, so its result follows that snapshot.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

// Toggles useLibass via the PlaybackSettingsViewModel.setUseLibass setter.
internal suspend fun toggleUseLibass(
    playbackSettingsViewModel: PlaybackSettingsViewModel,
    playerSettings: PlayerSettings
) {
    playbackSettingsViewModel.setUseLibass(!playerSettings.useLibass)
}
