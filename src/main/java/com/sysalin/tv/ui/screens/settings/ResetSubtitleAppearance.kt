/*
 * Suspending view-model extension that takes no arguments and delegates straight to
 * resetSubtitleAppearance.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applySubtitleAppearanceReset() {
    resetSubtitleAppearance()
}
