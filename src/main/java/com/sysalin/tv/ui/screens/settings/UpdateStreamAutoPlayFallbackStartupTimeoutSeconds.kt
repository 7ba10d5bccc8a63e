/*
 * Passes the given seconds unchanged to the fallback startup timeout setter, with no clamping
 * here.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun PlaybackSettingsViewModel.updateStreamAutoPlayFallbackStartupTimeoutSeconds(seconds: Int) { setStreamAutoPlayFallbackStartupTimeoutSeconds(seconds) }
