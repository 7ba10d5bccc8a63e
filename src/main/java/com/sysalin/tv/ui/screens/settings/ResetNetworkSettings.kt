/*
 * Delegates to resetNetworkSettingsToDefaults with no arguments, suspending until it returns.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun PlaybackSettingsViewModel.resetNetworkSettings() {
    resetNetworkSettingsToDefaults()
}
