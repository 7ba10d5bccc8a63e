package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

/**
 * Seconds become milliseconds here, so 15 is stored as 15000.
 */
private suspend fun PlaybackSettingsViewModel.setMinBufferSeconds(seconds: Int) = setBufferMinBufferMs(seconds * 1000)

/**
 * Max buffer is raised to at least the min buffer, so a request of 30 s with a 50 s minimum stores
 * 50000 ms.
 */
private suspend fun PlaybackSettingsViewModel.setMaxBufferSeconds(seconds: Int, minBufferSeconds: Int) = setBufferMaxBufferMs(maxOf(seconds, minBufferSeconds) * 1000)

private suspend fun PlaybackSettingsViewModel.setBufferForPlaybackSeconds(seconds: Int) = setBufferForPlaybackMs(seconds * 1000)

private suspend fun PlaybackSettingsViewModel.setBufferForPlaybackAfterRebufferSeconds(seconds: Int) = setBufferForPlaybackAfterRebufferMs(seconds * 1000)

private suspend fun PlaybackSettingsViewModel.setBackBufferDurationSeconds(seconds: Int) = setBufferBackBufferDurationMs(seconds * 1000)

/**
 * The flip is based on the passed settings snapshot rather than a fresh read of the stored value.
 */
private suspend fun PlaybackSettingsViewModel.toggleBufferBudgetManaged(settings: PlayerSettings) = setBufferBudgetManaged(!settings.bufferBudgetManaged)

private suspend fun PlaybackSettingsViewModel.setTargetSizeMb(mb: Int) = setBufferTargetSizeMb(mb)

private suspend fun PlaybackSettingsViewModel.toggleAllowLargeTargetBuffer(settings: PlayerSettings) = setAllowLargeTargetBuffer(!settings.allowLargeTargetBuffer)

private suspend fun PlaybackSettingsViewModel.resetBufferSettings() = resetBufferSettingsToDefaults()
