/*
 * Turns stored custom colors into a full ThemeColorPalette. Each stored int becomes an opaque
 * Color, and entries 1 and 2 become primary and secondary. Content colors are picked from
 * luminance, and every surface is a fixed dark base tinted slightly toward primary.
 */
package com.sysalin.tv.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

import com.sysalin.tv.domain.model.CustomThemeColors

fun CustomThemeColors.toColorPalette(): ThemeColorPalette {
    // ORing in 0xFF000000 forces full alpha whatever the stored value holds, so 0x3366CC becomes
    // 0xFF3366CC.
    val palette = colors.map { Color(0xFF000000.toInt() or it) }
    // Needs at least three entries; index 0 feeds only the gradient and the focus glow.
    val primary = palette[1]
    val gradientColors = if (isSolid) listOf(primary) else palette
    val secondary = palette[2]
    // Backgrounds with luminance above 0.179 get black content and the rest get white, so pure
    // white (1.0) gets black.
    fun foreground(background: Color): Color =
        if (background.luminance() > 0.179f) Color.Black else Color.White
    // Brightest color of the full palette; the first one wins on ties
    val focusGlow = palette.reduce { acc, color -> if (acc.luminance() >= color.luminance()) acc else color }

    // Tints a dark base surface toward the primary color
    fun surface(fraction: Float, base: Color): Color {
        return lerp(base, primary, fraction)
    }

    return ThemeColorPalette(
        primary = primary,
        secondary = secondary,
        onPrimary = foreground(primary),
        onSecondary = foreground(secondary),
        gradientColors = gradientColors,
        focusGlow = focusGlow,
        secondaryGradientColors = gradientColors,
        surface = surface(0.18f, Color(0xFF242424)),
        surface1 = surface(0.025f, Color(0xFF0C0D0F)),
        surface2 = surface(0.045f, Color(0xFF17191D)),
        surface3 = surface(0.06f, Color(0xFF20242A)),
        surface4 = surface(0.05f, Color(0xFF1C1F23)),
        surface5 = surface(0.06f, Color(0xFF292E35)),
        surface6 = surface(0.045f, Color(0xFF17191D)),
        surface7 = surface(0.055f, Color(0xFF24282E)),
        surface8 = surface(0.05f, Color(0xFF1C1F23)),
        surface9 = surface(0.045f, Color(0xFF17191D)),
    )
}
