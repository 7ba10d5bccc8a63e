/*
 * Inverts mpvHi10pGnextSoftwareFallbackEnabled; for example, settings holding true make this write
 * false instead.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

internal suspend fun PlaybackSettingsViewModel.toggleMpvHi10pGnextSoftwareFallback(settings: PlayerSettings) {
    setMpvHi10pGnextSoftwareFallbackEnabled(
        !settings.mpvHi10pGnextSoftwareFallbackEnabled,
    )
}
