/*
 * Turns a picked subtitle text color into an update block for onUpdate that stores it on
 * PlaybackSettingsViewModel as an ARGB int.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

internal class SubtitleTextColorHandler(
    private val onUpdate: ((suspend PlaybackSettingsViewModel.() -> Unit) -> Unit),
    private val textColor: Color
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        // The picked color keeps the current text opacity
        onUpdate {
            // For example, picking opaque red while textColor has alpha 0.6 stores red at alpha
            // 0.6.
            setSubtitleTextColor(color.copy(alpha = textColor.alpha).toArgb())
        }
    }
}
