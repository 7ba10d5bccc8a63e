/*
 * Suspending extension that forwards the regex string as is to setStreamAutoPlayRegex.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applyStreamAutoPlayRegex(regex: String) {
    setStreamAutoPlayRegex(regex)
}
