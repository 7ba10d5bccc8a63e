/*
 * Turns resolution matching off unconditionally, whatever its current value happens to be.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.disableResolutionMatching() {
    setResolutionMatchingEnabled(
        false,
    )
}
