/*
 * Suspending view-model extension that passes the shadow opacity unchanged to
 * setSubtitleShadowOpacity.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applySubtitleShadowOpacity(opacity: Int) {
    setSubtitleShadowOpacity(opacity)
}
