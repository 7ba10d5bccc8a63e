/*
 * Passes the preferred audio language string unchanged to the view model's setter.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun audioSettingsPreferredLanguage(model: PlaybackSettingsViewModel, language: String) {
    model.setPreferredAudioLanguage(language)
}
