/*
 * Turns forced subtitles on or off by sending the opposite of the given style's current flag.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.SubtitleStyleSettings

internal suspend fun toggleUseForcedSubtitles(
    model: PlaybackSettingsViewModel,
    style: SubtitleStyleSettings
) {
    model.setUseForcedSubtitles(!style.useForcedSubtitles)
}
