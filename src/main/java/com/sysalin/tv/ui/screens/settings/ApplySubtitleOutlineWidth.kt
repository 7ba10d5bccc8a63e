/*
 * Suspending view-model extension that passes the outline width unchanged to
 * setSubtitleOutlineWidth.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applySubtitleOutlineWidth(width: Int) {
    setSubtitleOutlineWidth(width)
}
