/*
 * Inverts the remember-audio-delay-per-device flag from the caller's settings snapshot through the
 * view model's setter.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

internal suspend fun PlaybackSettingsViewModel.toggleRememberAudioDelayPerDevice(settings: PlayerSettings) {
    setRememberAudioDelayPerDevice(!settings.rememberAudioDelayPerDevice)
}
