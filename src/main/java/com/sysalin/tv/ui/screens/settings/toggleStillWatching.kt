/*
 * Shows a switch row that turns the still-watching question on or off. A toggle goes to onUpdate,
 * which runs the view-model setter with the negated current value.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.local.PlayerSettings

private suspend fun PlaybackSettingsViewModel.toggleStillWatching(settings: PlayerSettings) {
    setStillWatchingEnabled(!settings.stillWatchingEnabled)
}

/** The "are you still watching" question after several episodes in a row. */
@Composable
internal fun StillWatchingRow(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    // StillWatchingEpisodeThresholdItem sets the episode count for the question separately.
    SettingsToggleRow(
        title = stringResource(R.string.playback_still_watching),
        subtitle = stringResource(R.string.playback_still_watching_sub),
        checked = settings.stillWatchingEnabled,
        onToggle = { onUpdate { toggleStillWatching(settings) } },
    )
}
