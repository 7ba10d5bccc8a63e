/*
 * Passes the selected downmix LFE level straight to the view model's setter, from a coroutine.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.DownmixLfeLevel

suspend fun audioSettingsDownmixLfeLevel(model: PlaybackSettingsViewModel, level: DownmixLfeLevel) {
    model.setDownmixLfeLevel(level)
}
