package com.sysalin.tv.ui.screens.settings

/**
 * Non-null language values pass through unchanged; only null is substituted here.
 */
internal suspend fun setSubtitlePreferredLanguage(
    model: PlaybackSettingsViewModel,
    language: String?
) {
    // A null language is persisted as the explicit "none" value.
    model.setSubtitlePreferredLanguage(language ?: "none")
}
