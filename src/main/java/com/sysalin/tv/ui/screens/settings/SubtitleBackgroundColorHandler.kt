/*
 * Turns a picked subtitle background color into an update block for onUpdate, which receives a
 * suspend lambda run with PlaybackSettingsViewModel as receiver.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color

import com.sysalin.tv.data.local.SubtitleStyleSettings
import com.sysalin.tv.ui.screens.player.subtitleBackgroundColorFor

internal class SubtitleBackgroundColorHandler(
    private val onUpdate: ((suspend PlaybackSettingsViewModel.() -> Unit) -> Unit),
    private val style: SubtitleStyleSettings
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        onUpdate {
            // The pick and the current background color from style both go to
            // subtitleBackgroundColorFor, and its result is what gets stored.
            setSubtitleBackgroundColor(subtitleBackgroundColorFor(color, style.backgroundColor))
        }
    }
}
