/*
 * Flips downmixing to the opposite of the settings' effective downmix value.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

internal suspend fun PlaybackSettingsViewModel.toggleDownmixEnabled(settings: PlayerSettings) {
    setDownmixEnabled(!settings.effectiveDownmixEnabled)
}
