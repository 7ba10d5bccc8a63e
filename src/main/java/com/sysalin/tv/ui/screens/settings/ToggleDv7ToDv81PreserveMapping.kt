/*
 * Inverts dv7ToDv81PreserveMappingEnabled, deriving the new value from the caller's PlayerSettings
 * rather than re-reading it.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

internal suspend fun PlaybackSettingsViewModel.toggleDv7ToDv81PreserveMapping(settings: PlayerSettings) {
    setDv7ToDv81PreserveMappingEnabled(
        !settings.dv7ToDv81PreserveMappingEnabled,
    )
}
