/*
 * Binds one fixed color to a color callback so it can serve as a no-argument click handler.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color

internal class SubtitleColorSelected(
    private val onColorSelected: (Color) -> Unit,
    private val color: Color,
) : () -> Unit {
    override fun invoke() = onColorSelected(color)
}
