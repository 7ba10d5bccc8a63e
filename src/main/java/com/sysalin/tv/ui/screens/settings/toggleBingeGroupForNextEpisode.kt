/*
 * Shows a switch row for preferring the last binge group's stream on the next episode. A toggle
 * goes through onUpdate to the view model, which stores the opposite of the shown value.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.local.PlayerSettings

private suspend fun PlaybackSettingsViewModel.toggleBingeGroupForNextEpisode(settings: PlayerSettings) {
    // The new value negates the settings this row was built with, so it relies on settings being
    // current when the toggle fires.
    setStreamAutoPlayPreferBingeGroupForNextEpisode(!settings.streamAutoPlayPreferBingeGroupForNextEpisode)
}

/** The next episode prefers a stream of the binge group the last one played from. */
@Composable
internal fun BingeGroupForNextEpisodeRow(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    SettingsToggleRow(
        title = stringResource(R.string.playback_binge_group_next_episode),
        subtitle = stringResource(R.string.playback_binge_group_next_episode_sub),
        checked = settings.streamAutoPlayPreferBingeGroupForNextEpisode,
        onToggle = { onUpdate { toggleBingeGroupForNextEpisode(settings) } },
    )
}
