/*
 * Flips subtitle bold on PlaybackSettingsViewModel, basing the new value on the bold flag captured
 * in style rather than the model's state.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.SubtitleStyleSettings

internal class ToggleSubtitleBold(
    private val style: SubtitleStyleSettings
) : suspend (PlaybackSettingsViewModel) -> Unit {
    override suspend fun invoke(model: PlaybackSettingsViewModel) {
        model.setSubtitleBold(!style.bold)
    }
}
