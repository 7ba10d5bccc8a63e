package com.sysalin.tv.ui.screens.settings

private suspend fun PlaybackSettingsViewModel.applyStillWatchingEpisodeThreshold(threshold: Int) {
    // Passed through unchanged, unlike the next-episode thresholds, which are halved first.
    setStillWatchingEpisodeThreshold(threshold)
}
