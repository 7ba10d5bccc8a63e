/*
 * Inverts stripHdr10PlusSei; repeated calls with one unchanged snapshot keep writing the same
 * value.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

internal suspend fun PlaybackSettingsViewModel.toggleStripHdr10PlusSei(settings: PlayerSettings) {
    setStripHdr10PlusSei(
        !settings.stripHdr10PlusSei,
    )
}
