/*
 * Hands an HDR subtitle text color to the view model, packed by toArgb into an ARGB Int.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

suspend fun setSubtitleHdrTextColor(
    model: PlaybackSettingsViewModel,
    color: Color,
) {
    model.setSubtitleHdrTextColor(color.toArgb())
}
