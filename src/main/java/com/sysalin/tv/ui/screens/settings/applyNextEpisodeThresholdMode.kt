/*
 * Suspending extension that hands the given mode unchanged to setNextEpisodeThresholdMode; call it
 * from a coroutine.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.NextEpisodeThresholdMode

internal suspend fun PlaybackSettingsViewModel.applyNextEpisodeThresholdMode(mode: NextEpisodeThresholdMode) {
    setNextEpisodeThresholdMode(mode)
}
