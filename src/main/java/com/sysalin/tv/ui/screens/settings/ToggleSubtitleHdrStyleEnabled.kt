/*
 * Flips the subtitle HDR style switch by sending the negation of the given style snapshot's flag.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.SubtitleStyleSettings

internal suspend fun toggleSubtitleHdrStyleEnabled(
    model: PlaybackSettingsViewModel,
    style: SubtitleStyleSettings
) {
    model.setSubtitleHdrStyleEnabled(!style.hdrStyleEnabled)
}
