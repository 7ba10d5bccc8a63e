package com.sysalin.tv.ui.screens.settings

private suspend fun PlaybackSettingsViewModel.applyNextEpisodeThresholdPercent(value: Int) {
    // Float division keeps half steps: a value of 5 stores 2.5, not 2.
    setNextEpisodeThresholdPercent(value / 2.0f)
}
