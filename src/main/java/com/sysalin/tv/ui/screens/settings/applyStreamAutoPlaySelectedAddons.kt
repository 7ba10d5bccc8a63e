/*
 * Suspending extension that passes the whole set of addon strings to
 * setStreamAutoPlaySelectedAddons.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applyStreamAutoPlaySelectedAddons(selected: Set<String>) {
    setStreamAutoPlaySelectedAddons(selected)
}
