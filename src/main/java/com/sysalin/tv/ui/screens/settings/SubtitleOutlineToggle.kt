/*
 * Flips subtitle outlining by saving the opposite of the given style's current outline flag.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.SubtitleStyleSettings

internal suspend fun PlaybackSettingsViewModel.toggleSubtitleOutline(style: SubtitleStyleSettings) {
    setSubtitleOutlineEnabled(!style.outlineEnabled)
}
