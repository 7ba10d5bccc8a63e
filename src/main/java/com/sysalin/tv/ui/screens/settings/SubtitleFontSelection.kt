/*
 * Applies a chosen subtitle font by storing its id through the view model.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.selectSubtitleFont(fontId: String) {
    setSubtitleFontId(fontId)
}
