/*
 * Suspending helper that hands the chosen libass render scale unchanged to
 * PlaybackSettingsViewModel.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.LibassRenderScale

suspend fun setLibassRenderScale(
    model: PlaybackSettingsViewModel,
    scale: LibassRenderScale,
) {
    model.setLibassRenderScale(scale)
}
