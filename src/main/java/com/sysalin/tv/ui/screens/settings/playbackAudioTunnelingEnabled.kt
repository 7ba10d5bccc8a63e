/*
 * Toggles tunneling from the effective value, not a raw flag, so effective true stores false.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun playbackAudioTunnelingEnabled(model: PlaybackSettingsViewModel, settings: PlayerSettings) {
    model.setTunnelingEnabled(!settings.effectiveTunnelingEnabled)
}
