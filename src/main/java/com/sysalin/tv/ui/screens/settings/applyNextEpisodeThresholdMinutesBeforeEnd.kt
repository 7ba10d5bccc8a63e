package com.sysalin.tv.ui.screens.settings

private suspend fun PlaybackSettingsViewModel.applyNextEpisodeThresholdMinutesBeforeEnd(value: Int) {
    // Each step is half a minute, so a value of 3 stores 1.5 minutes.
    setNextEpisodeThresholdMinutesBeforeEnd(value / 2.0f)
}
