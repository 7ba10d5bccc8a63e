package com.sysalin.tv.ui.screens.settings

/**
 * Kotlin prefers members over extensions, so this wrapper adds no behavior itself.
 */
internal suspend fun PlaybackSettingsViewModel.disableAfrAndResolution() {
    // Resolves to the view model's own member function
    this.disableAfrAndResolution()
}
