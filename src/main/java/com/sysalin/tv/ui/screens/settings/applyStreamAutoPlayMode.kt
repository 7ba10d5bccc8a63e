/*
 * Suspending extension that passes the mode unchanged to setStreamAutoPlayMode and returns once it
 * finishes.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.StreamAutoPlayMode

internal suspend fun PlaybackSettingsViewModel.applyStreamAutoPlayMode(mode: StreamAutoPlayMode) {
    setStreamAutoPlayMode(mode)
}
