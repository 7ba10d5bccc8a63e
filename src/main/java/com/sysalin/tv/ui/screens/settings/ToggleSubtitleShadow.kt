/*
 * Sets shadowEnabled to the opposite of the flag in the given style, so a true snapshot writes
 * false.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.SubtitleStyleSettings

internal suspend fun PlaybackSettingsViewModel.toggleSubtitleShadow(style: SubtitleStyleSettings) {
    setSubtitleShadowEnabled(!style.shadowEnabled)
}
