/*
 * Shows a switch row for the stream auto-play fallback on the next episode. Each toggle runs
 * through onUpdate, and the view model stores the inverse of the current setting.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.local.PlayerSettings

private suspend fun PlaybackSettingsViewModel.toggleNextEpisodeFallback(settings: PlayerSettings) {
    // The stored value is the negation of the settings passed to this row, so the row must be
    // rebuilt with fresh settings after each change.
    setStreamAutoPlayNextEpisodeFallbackEnabled(!settings.streamAutoPlayNextEpisodeFallbackEnabled)
}

/** Without a stream of the same binge group, the next episode plays the stream auto-play picks. */
@Composable
internal fun NextEpisodeFallbackRow(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    SettingsToggleRow(
        title = stringResource(R.string.playback_next_episode_fallback),
        subtitle = stringResource(R.string.playback_next_episode_fallback_sub),
        checked = settings.streamAutoPlayNextEpisodeFallbackEnabled,
        onToggle = { onUpdate { toggleNextEpisodeFallback(settings) } },
    )
}
