/*
 * Suspending view-model extension that passes the shadow size unchanged to setSubtitleShadowSize.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applySubtitleShadowSize(size: Int) {
    setSubtitleShadowSize(size)
}
