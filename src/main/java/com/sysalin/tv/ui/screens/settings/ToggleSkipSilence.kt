/*
 * Toggles skip-silence by writing the negation of the passed settings' value.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

internal suspend fun PlaybackSettingsViewModel.toggleSkipSilence(settings: PlayerSettings) {
    setSkipSilence(!settings.skipSilence)
}
