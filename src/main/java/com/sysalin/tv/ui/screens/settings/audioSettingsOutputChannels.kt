/*
 * Forwards the selected audio output channel option unchanged to the view model's setter.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.AudioOutputChannels

suspend fun audioSettingsOutputChannels(model: PlaybackSettingsViewModel, channels: AudioOutputChannels) {
    model.setAudioOutputChannels(channels)
}
