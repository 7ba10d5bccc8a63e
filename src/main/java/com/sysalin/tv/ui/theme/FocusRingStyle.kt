package com.sysalin.tv.ui.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp

/** The ring drawn around a focused control. */
@Immutable
class FocusRingStyle(private val ringBrush: Brush) {
    fun border(width: Dp): BorderStroke = BorderStroke(width, ringBrush)

    fun brush(): Brush = ringBrush
}

/**
 * The ring of a palette: its accent gradient when it has several colours, else its focus glow.
 */
fun createFocusRingStyle(palette: ThemeColorPalette): FocusRingStyle =
    FocusRingStyle(
        if (palette.gradientColors.size > 1) {
            Brush.linearGradient(palette.gradientColors)
        } else {
            SolidColor(palette.focusGlow)
        }
    )

/** The focus ring in effect; SysalinTheme provides the one of the current palette. */
val LocalSysalinFocusRingStyle = staticCompositionLocalOf { createFocusRingStyle(ThemeColors.White) }
