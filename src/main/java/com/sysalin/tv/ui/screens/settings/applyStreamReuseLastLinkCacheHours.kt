/*
 * Suspending extension that forwards the hours value, with no range check, to
 * setStreamReuseLastLinkCacheHours.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applyStreamReuseLastLinkCacheHours(hours: Int) {
    setStreamReuseLastLinkCacheHours(hours)
}
