/*
 * Acts as a plain (Color) -> Unit callback: each color it receives is wrapped in a suspending
 * view-model action that calls applySubtitleOutlineColor, and onUpdate decides how that action
 * runs.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color

internal class SubtitleOutlineColorCallback(
    private val onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        onUpdate { applySubtitleOutlineColor(color) }
    }
}
