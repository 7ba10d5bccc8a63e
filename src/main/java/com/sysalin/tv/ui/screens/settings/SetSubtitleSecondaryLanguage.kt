/*
 * Passes the secondary subtitle language, possibly null, straight to the view model.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun setSubtitleSecondaryLanguage(
    model: PlaybackSettingsViewModel,
    language: String?,
) {
    model.setSubtitleSecondaryLanguage(language)
}
