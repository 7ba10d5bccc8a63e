/*
 * Inverts the next-episode source preloading flag read from the passed settings snapshot and
 * stores it.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.PlayerSettings

suspend fun PlaybackSettingsViewModel.togglePreloadNextEpisodeSources(settings: PlayerSettings) { setPreloadNextEpisodeSources(!settings.preloadNextEpisodeSources) }
