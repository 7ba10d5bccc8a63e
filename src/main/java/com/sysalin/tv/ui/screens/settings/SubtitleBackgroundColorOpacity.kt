/*
 * Sets the subtitle background opacity as a suspend action on PlaybackSettingsViewModel, keeping
 * backgroundColor's RGB and storing the result as an ARGB int.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

internal class SubtitleBackgroundColorOpacity(
    private val backgroundColor: Color,
    private val opacity: Int
) : suspend (PlaybackSettingsViewModel) -> Unit {
    /**
     * For example, an opacity of 50 gives alpha 0.5.
     */
    override suspend fun invoke(model: PlaybackSettingsViewModel) {
        // Opacity is given in percent
        model.setSubtitleBackgroundColor(backgroundColor.copy(alpha = opacity / 100f).toArgb())
    }
}
