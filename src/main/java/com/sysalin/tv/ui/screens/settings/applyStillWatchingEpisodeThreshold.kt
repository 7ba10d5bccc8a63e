/*
 * Shows a slider for how many episodes in a row come before the still-watching question. Each
 * moved value goes to onUpdate, which stores it on the view model unchanged.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.local.PlayerSettings

private suspend fun PlaybackSettingsViewModel.applyStillWatchingEpisodeThreshold(threshold: Int) {
    setStillWatchingEpisodeThreshold(threshold)
}

/** After how many episodes in a row the player asks whether anyone is still watching (2 to 6). */
@Composable
internal fun StillWatchingEpisodeThresholdItem(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    // The slider position is the episode count itself, held between 2 and 6 with no scaling.
    SliderSettingsItem(
        label = stringResource(R.string.playback_still_watching_threshold),
        value = settings.stillWatchingEpisodeThreshold,
        valueText = stringResource(R.string.playback_episodes_value, settings.stillWatchingEpisodeThreshold),
        onValueChange = { value -> onUpdate { applyStillWatchingEpisodeThreshold(value) } },
        min = 2,
        max = 6,
    )
}
