/*
 * Builds the buffer rows of the playback settings screen. These are five duration sliders shown in
 * whole seconds, two toggles, a target-size slider and a reset action. Each control hands a
 * suspend lambda to onUpdate, which runs it against the PlaybackSettingsViewModel. The private
 * extension helpers turn seconds into milliseconds, or flip a flag from the current settings,
 * before calling the view model's setters. Stored milliseconds are shown with integer division, so
 * 2500 ms displays as 2 seconds.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.local.PlayerSettings

private suspend fun PlaybackSettingsViewModel.setMinBufferSeconds(seconds: Int) = setBufferMinBufferMs(seconds * 1000)

/**
 * The max buffer is raised to at least the min buffer seconds taken when the rows were drawn. For
 * example, sliding max to 10 while min is 30 stores 30000 ms.
 */
private suspend fun PlaybackSettingsViewModel.setMaxBufferSeconds(seconds: Int, minBufferSeconds: Int) = setBufferMaxBufferMs(maxOf(seconds, minBufferSeconds) * 1000)

private suspend fun PlaybackSettingsViewModel.setBufferForPlaybackSeconds(seconds: Int) = setBufferForPlaybackMs(seconds * 1000)

private suspend fun PlaybackSettingsViewModel.setBufferForPlaybackAfterRebufferSeconds(seconds: Int) = setBufferForPlaybackAfterRebufferMs(seconds * 1000)

private suspend fun PlaybackSettingsViewModel.setBackBufferDurationSeconds(seconds: Int) = setBufferBackBufferDurationMs(seconds * 1000)

/**
 * Both toggle helpers negate the flag held in the settings value passed in, which is the snapshot
 * the row captured when it was composed.
 */
private suspend fun PlaybackSettingsViewModel.toggleBufferBudgetManaged(settings: PlayerSettings) = setBufferBudgetManaged(!settings.bufferBudgetManaged)

private suspend fun PlaybackSettingsViewModel.setTargetSizeMb(mb: Int) = setBufferTargetSizeMb(mb)

private suspend fun PlaybackSettingsViewModel.toggleAllowLargeTargetBuffer(settings: PlayerSettings) = setAllowLargeTargetBuffer(!settings.allowLargeTargetBuffer)

private suspend fun PlaybackSettingsViewModel.resetBufferSettings() = resetBufferSettingsToDefaults()

/**
 * The buffer rows: the durations in seconds (stored in milliseconds), the target size, whether the
 * budget is managed or may grow large, and a reset to the defaults.
 */
@Composable
internal fun PlaybackBufferSettingsItems(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    val buffer = settings.bufferSettings
    // Kept in a local so the max row can clamp against the same min value it shows.
    val minSeconds = buffer.minBufferMs / 1000
    BufferSecondsItem(R.string.playback_buffer_min, minSeconds, 5, 120) { onUpdate { setMinBufferSeconds(it) } }
    BufferSecondsItem(R.string.playback_buffer_max, buffer.maxBufferMs / 1000, 10, 300) {
        onUpdate { setMaxBufferSeconds(it, minSeconds) }
    }
    BufferSecondsItem(R.string.playback_buffer_for_playback, buffer.bufferForPlaybackMs / 1000, 1, 30) {
        onUpdate { setBufferForPlaybackSeconds(it) }
    }
    BufferSecondsItem(R.string.playback_buffer_after_rebuffer, buffer.bufferForPlaybackAfterRebufferMs / 1000, 1, 30) {
        onUpdate { setBufferForPlaybackAfterRebufferSeconds(it) }
    }
    BufferSecondsItem(R.string.playback_buffer_back_buffer, buffer.backBufferDurationMs / 1000, 0, 120) {
        onUpdate { setBackBufferDurationSeconds(it) }
    }
    SettingsToggleRow(
        title = stringResource(R.string.playback_buffer_budget_managed),
        subtitle = stringResource(R.string.playback_buffer_budget_managed_sub),
        checked = settings.bufferBudgetManaged,
        onToggle = { onUpdate { toggleBufferBudgetManaged(settings) } },
    )
    SliderSettingsItem(
        label = stringResource(R.string.playback_buffer_target_size),
        value = buffer.targetBufferSizeMb,
        valueText = stringResource(R.string.playback_megabytes_value, buffer.targetBufferSizeMb),
        onValueChange = { mb -> onUpdate { setTargetSizeMb(mb) } },
        valueRange = if (settings.allowLargeTargetBuffer) TARGET_SIZES_MB + LARGE_TARGET_SIZES_MB else TARGET_SIZES_MB,
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_buffer_allow_large),
        subtitle = stringResource(R.string.playback_buffer_allow_large_sub),
        checked = settings.allowLargeTargetBuffer,
        onToggle = { onUpdate { toggleAllowLargeTargetBuffer(settings) } },
    )
    SettingsActionRow(
        title = stringResource(R.string.playback_buffer_reset),
        onClick = { onUpdate { resetBufferSettings() } },
    )
}

@Composable
private fun BufferSecondsItem(label: Int, seconds: Int, min: Int, max: Int, onChange: (Int) -> Unit) {
    SliderSettingsItem(
        label = stringResource(label),
        value = seconds,
        valueText = stringResource(R.string.playback_seconds_value, seconds),
        onValueChange = onChange,
        min = min,
        max = max,
        step = if (max > 30) 5 else 1,
    )
}

/**
 * Base sizes, in ascending order, offered whether or not large targets are allowed.
 */
private val TARGET_SIZES_MB = listOf(25, 50, 100, 150, 200, 300, 500)
private val LARGE_TARGET_SIZES_MB = listOf(750, 1000, 1500, 2000)
