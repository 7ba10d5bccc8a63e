/*
 * Saves the custom poster URL pattern directly to the layout preference store.
 */
package com.sysalin.tv.ui.screens.settings

internal suspend inline fun LayoutSettingsViewModel.saveCustomPosterUrlPattern(value: String) {
    layoutPreferenceDataStore.setCustomPosterUrlPattern(value)
}
