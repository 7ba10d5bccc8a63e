/*
 * Toggles the preferred-languages-only subtitle filter; the new value is the opposite of the
 * passed snapshot, not of what is stored.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.SubtitleStyleSettings

internal suspend fun toggleSubtitleShowOnlyPreferredLanguages(
    model: PlaybackSettingsViewModel,
    style: SubtitleStyleSettings
) {
    model.setSubtitleShowOnlyPreferredLanguages(!style.showOnlyPreferredLanguages)
}
