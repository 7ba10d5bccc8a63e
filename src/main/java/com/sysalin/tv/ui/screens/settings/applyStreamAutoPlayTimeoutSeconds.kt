/*
 * Suspending extension that forwards the seconds value, with no range check, to
 * setStreamAutoPlayTimeoutSeconds.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applyStreamAutoPlayTimeoutSeconds(seconds: Int) {
    setStreamAutoPlayTimeoutSeconds(seconds)
}
