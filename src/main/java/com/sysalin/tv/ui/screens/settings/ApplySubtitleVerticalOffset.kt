/*
 * Suspending view-model extension that passes the vertical offset unchanged to
 * setSubtitleVerticalOffset.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applySubtitleVerticalOffset(offset: Int) {
    setSubtitleVerticalOffset(offset)
}
