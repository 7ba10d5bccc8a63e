/*
 * Forwards the chosen subtitle HDR brightness value unchanged to the view model.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun applySubtitleHdrBrightness(model: PlaybackSettingsViewModel, brightness: Int) {
    model.setSubtitleHdrBrightness(brightness)
}
