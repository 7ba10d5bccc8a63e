/*
 * Inverts the fallback-on-failure flag taken from the passed settings snapshot, so callers must
 * pass current settings.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleStreamAutoPlayFallbackOnFailure(settings: PlayerSettings) { setStreamAutoPlayFallbackOnFailure(!settings.streamAutoPlayFallbackOnFailure) }
