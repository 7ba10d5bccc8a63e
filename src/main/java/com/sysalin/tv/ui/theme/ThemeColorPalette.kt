package com.sysalin.tv.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/**
 * The colours of one theme. surface is the accent-tinted surface (focused rows); surface1 is the
 * screen background, surface2 the cards, surface3 the raised panels, and surface4..surface9 the
 * further surface steps. A one-colour gradient means a solid accent.
 */
@Immutable
data class ThemeColorPalette(
    val primary: Color = SysalinPrimitives.red500,
    val secondary: Color = SysalinPrimitives.red600,
    val onPrimary: Color = SysalinPrimitives.white,
    val onSecondary: Color = SysalinPrimitives.white,
    val gradientColors: List<Color> = listOf(primary),
    val focusGlow: Color = primary,
    val secondaryGradientColors: List<Color> = listOf(secondary),
    val surface: Color = Color(0xFF2A2A2E),
    val surface1: Color = Color(0xFF0D0D0F),
    val surface2: Color = Color(0xFF1A1A1E),
    val surface3: Color = Color(0xFF222227),
    val surface4: Color = Color(0xFF1C1C20),
    val surface5: Color = Color(0xFF2C2C32),
    val surface6: Color = Color(0xFF1A1A1E),
    val surface7: Color = Color(0xFF26262B),
    val surface8: Color = Color(0xFF1C1C20),
    val surface9: Color = Color(0xFF1A1A1E),
) {
    /** The screen background. */
    val background: Color get() = surface1

    /** Raised panels and dialogs. */
    val backgroundElevated: Color get() = surface3
}

/**
 * The accent of a palette as a brush: the gradient when it has several colours, else the solid
 * primary.
 */
fun accentBrush(palette: ThemeColorPalette): Brush =
    if (palette.gradientColors.size > 1) {
        Brush.linearGradient(palette.gradientColors)
    } else {
        SolidColor(palette.gradientColors.firstOrNull() ?: palette.primary)
    }
