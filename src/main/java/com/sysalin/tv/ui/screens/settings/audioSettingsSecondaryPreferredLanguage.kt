/*
 * Forwards the secondary audio language to the view model, passing null through as is.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun audioSettingsSecondaryPreferredLanguage(model: PlaybackSettingsViewModel, language: String?) {
    model.setSecondaryPreferredAudioLanguage(language)
}
