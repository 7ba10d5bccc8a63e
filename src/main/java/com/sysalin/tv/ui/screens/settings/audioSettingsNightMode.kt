/*
 * Hands the chosen night mode unchanged to the view model's setter, which suspends the caller.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.NightMode

suspend fun audioSettingsNightMode(model: PlaybackSettingsViewModel, mode: NightMode) {
    model.setNightMode(mode)
}
