/*
 * Flips the HDR dim-player-controls subtitle option by sending the view model the opposite of the
 * passed style's value.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.SubtitleStyleSettings

internal suspend fun toggleSubtitleHdrDimPlayerControls(
    model: PlaybackSettingsViewModel,
    style: SubtitleStyleSettings
) {
    model.setSubtitleHdrDimPlayerControls(!style.hdrDimPlayerControls)
}
