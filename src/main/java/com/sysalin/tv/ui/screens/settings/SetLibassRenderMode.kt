/*
 * Suspending helper that hands the chosen libass render mode unchanged to
 * PlaybackSettingsViewModel.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.LibassRenderMode

suspend fun setLibassRenderMode(
    model: PlaybackSettingsViewModel,
    mode: LibassRenderMode,
) {
    model.setLibassRenderMode(mode)
}
