/*
 * Shows a half-minute slider for how long before an episode's end the next one comes up. Each
 * moved position goes to onUpdate, which runs the setter on the view model.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.local.PlayerSettings
import kotlin.math.roundToInt

private suspend fun PlaybackSettingsViewModel.applyNextEpisodeThresholdMinutesBeforeEnd(value: Int) {
    // Slider positions count half minutes, so position 3 stores 1.5.
    setNextEpisodeThresholdMinutesBeforeEnd(value / 2.0f)
}

/** The minutes before the end at which the next episode comes up, from 0 to 3.5 in half minutes. */
@Composable
internal fun NextEpisodeThresholdMinutesItem(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    // Doubling and rounding turns the stored minutes into a slider position from 0 to 7, so 1.5
    // gives 3.
    val halfSteps = (settings.nextEpisodeThresholdMinutesBeforeEnd * 2).roundToInt()
    SliderSettingsItem(
        label = stringResource(R.string.playback_next_episode_threshold_minutes),
        value = halfSteps,
        valueText = stringResource(R.string.playback_minutes_value, halfStepText(halfSteps)),
        onValueChange = { value -> onUpdate { applyNextEpisodeThresholdMinutesBeforeEnd(value) } },
        min = 0,
        max = 7,
    )
}
