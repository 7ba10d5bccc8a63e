package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.local.PlayerSettings
import kotlin.math.roundToInt

private suspend fun PlaybackSettingsViewModel.applyNextEpisodeThresholdPercent(value: Int) {
    // Float division keeps half steps: a value of 5 stores 2.5, not 2.
    setNextEpisodeThresholdPercent(value / 2.0f)
}

/** A count of half steps as text: 195 gives "97.5". */
internal fun halfStepText(halfSteps: Int): String =
    if (halfSteps % 2 == 0) "${halfSteps / 2}" else "${halfSteps / 2}.5"

/** The share of an episode after which the next one comes up, from 97 to 100 % in half steps. */
@Composable
internal fun NextEpisodeThresholdPercentItem(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    val halfSteps = (settings.nextEpisodeThresholdPercent * 2).roundToInt()
    SliderSettingsItem(
        label = stringResource(R.string.playback_next_episode_threshold_percent),
        value = halfSteps,
        valueText = "${halfStepText(halfSteps)} %",
        onValueChange = { value -> onUpdate { applyNextEpisodeThresholdPercent(value) } },
        min = 194,
        max = 200,
    )
}
