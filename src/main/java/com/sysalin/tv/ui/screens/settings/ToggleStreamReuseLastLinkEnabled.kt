/*
 * Inverts the reuse-last-link flag read from the passed settings snapshot and stores the result.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.toggleStreamReuseLastLinkEnabled(settings: PlayerSettings) { setStreamReuseLastLinkEnabled(!settings.streamReuseLastLinkEnabled) }
