/*
 * Passes the stored radius to PlaybackSettingsViewModel unchanged when invoked as a suspend
 * action.
 */
package com.sysalin.tv.ui.screens.settings

internal class SubtitleBackgroundRadius(
    private val radius: Int
) : suspend (PlaybackSettingsViewModel) -> Unit {
    override suspend fun invoke(model: PlaybackSettingsViewModel) {
        model.setSubtitleBackgroundRadius(radius)
    }
}
