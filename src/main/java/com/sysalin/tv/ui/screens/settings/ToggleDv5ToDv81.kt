/*
 * Flips dv5ToDv81Enabled by writing the negation of the value in the caller's settings.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

internal suspend fun PlaybackSettingsViewModel.toggleDv5ToDv81(settings: PlayerSettings) {
    setDv5ToDv81Enabled(
        !settings.dv5ToDv81Enabled,
    )
}
