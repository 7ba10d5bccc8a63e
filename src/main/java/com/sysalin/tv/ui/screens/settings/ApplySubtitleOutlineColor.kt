/*
 * Converts a Compose Color to a packed ARGB int with toArgb, then stores it through
 * setSubtitleOutlineColor.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

internal suspend fun PlaybackSettingsViewModel.applySubtitleOutlineColor(color: Color) {
    setSubtitleOutlineColor(color.toArgb())
}
