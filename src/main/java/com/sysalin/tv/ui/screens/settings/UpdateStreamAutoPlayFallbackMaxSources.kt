/*
 * Passes the given count unchanged to the fallback max sources setter, with no clamping here.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun PlaybackSettingsViewModel.updateStreamAutoPlayFallbackMaxSources(count: Int) { setStreamAutoPlayFallbackMaxSources(count) }
