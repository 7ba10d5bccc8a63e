/*
 * Suspending extension that passes the whole set of plugin strings to
 * setStreamAutoPlaySelectedPlugins.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend fun PlaybackSettingsViewModel.applyStreamAutoPlaySelectedPlugins(selected: Set<String>) {
    setStreamAutoPlaySelectedPlugins(selected)
}
