/*
 * Forces frame-rate matching to FrameRateMatchingMode.OFF through the view model's setter, without
 * toggling.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.FrameRateMatchingMode

internal suspend fun PlaybackSettingsViewModel.setFrameRateMatchingModeOff() {
    setFrameRateMatchingMode(
        FrameRateMatchingMode.OFF,
    )
}
