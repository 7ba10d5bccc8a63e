/*
 * Sets subtitle text opacity as a suspend action on PlaybackSettingsViewModel, keeping textColor's
 * RGB and storing the result as an ARGB int.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

internal class SubtitleTextOpacity(
    private val textColor: Color,
    private val opacity: Int
) : suspend (PlaybackSettingsViewModel) -> Unit {
    override suspend fun invoke(model: PlaybackSettingsViewModel) {
        // Opacity is given in percent
        model.setSubtitleTextColor(textColor.copy(alpha = opacity / 100f).toArgb())
    }
}
