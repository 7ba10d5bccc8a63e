/*
 * Negates the caller's resolutionMatchingEnabled, so unlike disableResolutionMatching the outcome
 * depends on that value.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

internal suspend fun PlaybackSettingsViewModel.toggleResolutionMatching(settings: PlayerSettings) {
    setResolutionMatchingEnabled(
        !settings.resolutionMatchingEnabled,
    )
}
