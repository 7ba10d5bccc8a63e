/*
 * Inverts the strip-SDH subtitle flag from the given style and hands the result to the view model.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.SubtitleStyleSettings

internal suspend fun toggleSubtitleStripSdh(
    model: PlaybackSettingsViewModel,
    style: SubtitleStyleSettings
) {
    model.setSubtitleStripSdh(!style.stripSdh)
}
