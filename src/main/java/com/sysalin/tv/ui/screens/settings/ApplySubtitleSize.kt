/*
 * Suspending view-model extension that passes the subtitle size unchanged to setSubtitleSize.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applySubtitleSize(size: Int) {
    setSubtitleSize(size)
}
