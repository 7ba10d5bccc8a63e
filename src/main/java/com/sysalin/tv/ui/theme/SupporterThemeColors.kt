/*
 * Defines five extra palettes. Each one sets primary, secondary, a three-stop gradient, focusGlow,
 * a two-stop secondary gradient, surface and surface3. Every other field keeps the
 * ThemeColorPalette default. In each palette, the middle gradient stop equals primary, focusGlow
 * equals the first stop, and the secondary gradient runs from primary to the last stop. Because
 * each gradient has more than one colour, accentBrush and createFocusRingStyle draw a linear
 * gradient, not a solid colour.
 */
package com.sysalin.tv.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Palettes of the supporter themes. Each has a three-colour accent gradient; the light accents
 * take dark text.
 */
object SupporterThemeColors {
    /**
     * Both onPrimary and onSecondary are overridden to the dark neutral925.
     */
    val gold = ThemeColorPalette(
        primary = Color(0xFFD4AF37),
        secondary = Color(0xFFB8902A),
        onPrimary = SysalinPrimitives.neutral925,
        onSecondary = SysalinPrimitives.neutral925,
        gradientColors = listOf(Color(0xFFF5D77A), Color(0xFFD4AF37), Color(0xFFA67C1F)),
        focusGlow = Color(0xFFF5D77A),
        secondaryGradientColors = listOf(Color(0xFFD4AF37), Color(0xFFA67C1F)),
        surface = Color(0xFF3D331A),
        surface3 = Color(0xFF24211A)
    )

    /**
     * Only onPrimary is dark; onSecondary keeps the default white.
     */
    val jade = ThemeColorPalette(
        primary = Color(0xFF00A86B),
        secondary = Color(0xFF007A4D),
        onPrimary = SysalinPrimitives.neutral925,
        gradientColors = listOf(Color(0xFF5FD3A0), Color(0xFF00A86B), Color(0xFF006B45)),
        focusGlow = Color(0xFF5FD3A0),
        secondaryGradientColors = listOf(Color(0xFF00A86B), Color(0xFF006B45)),
        surface = Color(0xFF1A3D2F),
        surface3 = Color(0xFF1A2420)
    )

    /**
     * Neither on-colour is overridden, so text on both accents stays the default white.
     */
    val roseGold = ThemeColorPalette(
        primary = Color(0xFFB76E79),
        secondary = Color(0xFF9A5560),
        gradientColors = listOf(Color(0xFFF2C1B5), Color(0xFFB76E79), Color(0xFF8E4F5A)),
        focusGlow = Color(0xFFF2C1B5),
        secondaryGradientColors = listOf(Color(0xFFB76E79), Color(0xFF8E4F5A)),
        surface = Color(0xFF3D262A),
        surface3 = Color(0xFF241C1E)
    )

    /**
     * Both on-colours are dark, as in gold.
     */
    val arcticBlue = ThemeColorPalette(
        primary = Color(0xFF7FC8F8),
        secondary = Color(0xFF4A9FD8),
        onPrimary = SysalinPrimitives.neutral925,
        onSecondary = SysalinPrimitives.neutral925,
        gradientColors = listOf(Color(0xFFD6F0FF), Color(0xFF7FC8F8), Color(0xFF3D8BCB)),
        focusGlow = Color(0xFFD6F0FF),
        secondaryGradientColors = listOf(Color(0xFF7FC8F8), Color(0xFF3D8BCB)),
        surface = Color(0xFF1A2F3D),
        surface3 = Color(0xFF1A2128)
    )

    /**
     * Only onPrimary is dark; onSecondary stays white. surface feeds focusBackground and surface3
     * feeds backgroundElevated through toSysalinColors, as in every palette here.
     */
    val graphite = ThemeColorPalette(
        primary = Color(0xFF8A8F98),
        secondary = Color(0xFF5E636B),
        onPrimary = SysalinPrimitives.neutral925,
        gradientColors = listOf(Color(0xFFC4C8CE), Color(0xFF8A8F98), Color(0xFF4B4F56)),
        focusGlow = Color(0xFFC4C8CE),
        secondaryGradientColors = listOf(Color(0xFF8A8F98), Color(0xFF4B4F56)),
        surface = Color(0xFF2E3034),
        surface3 = Color(0xFF202124)
    )
}
