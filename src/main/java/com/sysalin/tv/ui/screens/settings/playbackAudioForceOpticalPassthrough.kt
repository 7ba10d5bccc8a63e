/*
 * Toggles forced optical passthrough by storing the negation of the settings snapshot, so true
 * becomes false.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun playbackAudioForceOpticalPassthrough(model: PlaybackSettingsViewModel, settings: PlayerSettings) {
    model.setForceOpticalPassthrough(!settings.forceOpticalPassthrough)
}
