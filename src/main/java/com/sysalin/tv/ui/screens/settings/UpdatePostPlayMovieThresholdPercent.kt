/*
 * Passes the given percent unchanged to the movie threshold setter, with no clamping here.
 */
package com.sysalin.tv.ui.screens.settings

suspend fun PlaybackSettingsViewModel.updatePostPlayMovieThresholdPercent(percent: Int) { setPostPlayMovieThresholdPercent(percent) }
