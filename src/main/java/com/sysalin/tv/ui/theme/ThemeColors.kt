/*
 * Maps each AppTheme to a ThemeColorPalette. Seven predefined palettes are kept as fields here,
 * five supporter themes come from SupporterThemeColors, and the custom theme is computed from the
 * passed CustomThemeColors. The predefined palettes take their main colors from SysalinPrimitives
 * and override only some surfaces, leaving the rest to the constructor's defaults.
 */
package com.sysalin.tv.ui.theme

import androidx.compose.ui.graphics.Color

import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.CustomThemeColors

/**
 * Registry of all predefined theme color palettes.
 */
object ThemeColors {

    /**
     * Crimson, Emerald and Rose override only surface and surface3, while Ocean, Violet and Amber
     * also set surface1 and surface2.
     */
    val Crimson = ThemeColorPalette(
        primary = SysalinPrimitives.red500,
        secondary = SysalinPrimitives.red600,
        focusGlow = SysalinPrimitives.red300,
        surface = Color(0xFF3D1A1A),
        surface3 = Color(0xFF241A1A)
    )

    val Ocean = ThemeColorPalette(
        primary = SysalinPrimitives.blue500,
        secondary = SysalinPrimitives.blue700,
        focusGlow = SysalinPrimitives.blue300,
        surface = Color(0xFF1A2D3D),
        surface1 = Color(0xFF0D0D0F),
        surface2 = Color(0xFF1A1A1E),
        surface3 = Color(0xFF1A1F24)
    )

    val Violet = ThemeColorPalette(
        primary = SysalinPrimitives.violet500,
        secondary = SysalinPrimitives.violet700,
        focusGlow = SysalinPrimitives.violet300,
        surface = Color(0xFF2D1A3D),
        surface1 = Color(0xFF0D0D0F),
        surface2 = Color(0xFF1A1A1E),
        surface3 = Color(0xFF1F1A24)
    )

    val Emerald = ThemeColorPalette(
        primary = SysalinPrimitives.green500,
        secondary = SysalinPrimitives.green700,
        focusGlow = SysalinPrimitives.green300,
        surface = Color(0xFF1A3D1E),
        surface3 = Color(0xFF1A241A)
    )

    val Amber = ThemeColorPalette(
        primary = SysalinPrimitives.amber500,
        secondary = SysalinPrimitives.amber700,
        focusGlow = SysalinPrimitives.amber300,
        surface = Color(0xFF3D2D1A),
        surface1 = Color(0xFF0F0D0D),
        surface2 = Color(0xFF1E1A1A),
        surface3 = Color(0xFF24201A)
    )

    val Rose = ThemeColorPalette(
        primary = SysalinPrimitives.rose500,
        secondary = SysalinPrimitives.rose700,
        focusGlow = SysalinPrimitives.rose300,
        surface = Color(0xFF3D1A2D),
        surface3 = Color(0xFF241A1F)
    )

    /**
     * This is the only predefined palette that sets onPrimary and onSecondary, both to neutral925;
     * the others leave them to the defaults.
     */
    val White = ThemeColorPalette(
        primary = SysalinPrimitives.neutral100,
        secondary = SysalinPrimitives.neutral200,
        onPrimary = SysalinPrimitives.neutral925,
        onSecondary = SysalinPrimitives.neutral925,
        focusGlow = SysalinPrimitives.white,
        surface = Color(0xFF303030),
        surface3 = SysalinPrimitives.neutral850
    )

    /**
     * The when has no else branch, so adding a value to AppTheme breaks compilation here until it
     * is mapped. customColors matters only for CUSTOM and defaults to CustomThemeColors.default.
     */
    fun getColorPalette(theme: AppTheme, customColors: CustomThemeColors = CustomThemeColors.default): ThemeColorPalette = when (theme) {
        AppTheme.GOLD -> SupporterThemeColors.gold
        AppTheme.JADE -> SupporterThemeColors.jade
        AppTheme.ROSE_GOLD -> SupporterThemeColors.roseGold
        AppTheme.ARCTIC_BLUE -> SupporterThemeColors.arcticBlue
        AppTheme.GRAPHITE -> SupporterThemeColors.graphite

        AppTheme.CRIMSON -> Crimson
        AppTheme.OCEAN -> Ocean
        AppTheme.VIOLET -> Violet
        AppTheme.EMERALD -> Emerald
        AppTheme.AMBER -> Amber
        AppTheme.ROSE -> Rose
        AppTheme.WHITE -> White
        // The palette is built afresh on every call rather than cached, and the call throws if
        // customColors holds fewer than three colors.
        AppTheme.CUSTOM -> customColors.toColorPalette()
    }
}
