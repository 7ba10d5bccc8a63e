/*
 * Suspending extension that hands the given source unchanged to setStreamAutoPlaySource; call it
 * from a coroutine.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.StreamAutoPlaySource

internal suspend fun PlaybackSettingsViewModel.applyStreamAutoPlaySource(source: StreamAutoPlaySource) {
    setStreamAutoPlaySource(source)
}
