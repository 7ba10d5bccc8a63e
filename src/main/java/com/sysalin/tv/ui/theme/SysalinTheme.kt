package com.sysalin.tv.ui.theme

import androidx.annotation.DrawableRes
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.sysalin.tv.R
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.CustomThemeColors

/** The named colours of the current theme, taken from its ThemeColorPalette. */
@Immutable
data class SysalinColors(
    val primary: Color,
    val secondary: Color,
    val onSecondary: Color,
    val secondaryVariant: Color,
    val onSecondaryVariant: Color,
    val background: Color,
    val backgroundCard: Color,
    val backgroundElevated: Color,
    val surfaceVariant: Color,
    val border: Color,
    val focusBackground: Color,
    val focusContent: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val error: Color,
    val warning: Color,
    val success: Color,
)

/** Maps a palette's accents and surface steps to the named colours. Text colours are fixed. */
fun ThemeColorPalette.toSysalinColors(): SysalinColors = SysalinColors(
    primary = primary,
    secondary = secondary,
    onSecondary = onSecondary,
    secondaryVariant = lerp(secondary, SysalinPrimitives.white, 0.2f),
    onSecondaryVariant = onSecondary,
    background = background,
    backgroundCard = surface2,
    backgroundElevated = backgroundElevated,
    surfaceVariant = surface4,
    border = surface5,
    focusBackground = surface,
    focusContent = SysalinPrimitives.white,
    textPrimary = SysalinPrimitives.white,
    textSecondary = Color(0xFFB4B4BC),
    textTertiary = Color(0xFF7C7C86),
    error = Color(0xFFF87171),
    warning = SysalinPrimitives.amber500,
    success = SysalinPrimitives.green500,
)

/** Colours that do not follow the palette. textSecondary is a fainter secondary text. */
@Immutable
data class SysalinExtendedColors(
    val textSecondary: Color = Color.White.copy(alpha = 0.6f),
)

@Immutable
data class SysalinSidePanelSpacing(
    val inner: Dp = 12.dp,
)

@Immutable
data class SysalinSpacing(
    val none: Dp = 0.dp,
    val hairline: Dp = 1.dp,
    val xxs: Dp = 2.dp,
    val xs: Dp = 4.dp,
    val sm: Dp = 8.dp,
    val md: Dp = 12.dp,
    val lg: Dp = 16.dp,
    val xl: Dp = 24.dp,
    val xxl: Dp = 32.dp,
    val xxxl: Dp = 48.dp,
    val huge: Dp = 64.dp,
    val cardHeaderOffset: Dp = 10.dp,
    val sidePanel: SysalinSidePanelSpacing = SysalinSidePanelSpacing(),
)

/** Corner radii; full makes a pill of any control. */
@Immutable
data class SysalinRadii(
    val xxs: Dp = 2.dp,
    val xs: Dp = 4.dp,
    val sm: Dp = 8.dp,
    val md: Dp = 12.dp,
    val lg: Dp = 16.dp,
    val xl: Dp = 20.dp,
    val full: Dp = 999.dp,
)

@Immutable
data class SysalinStrokes(
    val thin: Dp = 1.dp,
    val medium: Dp = 2.dp,
    val heavy: Dp = 3.dp,
)

@Immutable
data class SysalinButtonSizes(
    val defaultHeight: Dp = 48.dp,
)

@Immutable
data class SysalinSizes(
    val buttons: SysalinButtonSizes = SysalinButtonSizes(),
)

private val LocalSysalinAppTheme = staticCompositionLocalOf { AppTheme.WHITE }
private val LocalSysalinPalette = staticCompositionLocalOf { ThemeColors.White }
private val LocalSysalinColors = staticCompositionLocalOf { ThemeColors.White.toSysalinColors() }

/**
 * The theme tokens. The colours, palette, focus ring and theme follow the enclosing SysalinTheme
 * (White without one); the sizes are fixed, so they can be read outside composition too.
 */
object SysalinTheme {
    val colors: SysalinColors
        @Composable @ReadOnlyComposable
        get() = LocalSysalinColors.current

    val palette: ThemeColorPalette
        @Composable @ReadOnlyComposable
        get() = LocalSysalinPalette.current

    val focusRing: FocusRingStyle
        @Composable @ReadOnlyComposable
        get() = LocalSysalinFocusRingStyle.current

    val currentTheme: AppTheme
        @Composable @ReadOnlyComposable
        get() = LocalSysalinAppTheme.current

    val extendedColors: SysalinExtendedColors = SysalinExtendedColors()

    val spacing: SysalinSpacing = SysalinSpacing()

    val radii: SysalinRadii = SysalinRadii()

    val strokes: SysalinStrokes = SysalinStrokes()

    val sizes: SysalinSizes = SysalinSizes()

    val components: SysalinComponentTokens = SysalinComponents.tokens
}

/**
 * Applies an app theme: its palette (customColors is read only for AppTheme.CUSTOM), the named
 * colours, the focus ring, and a dark material3 colour scheme with white content for the material
 * and TV components.
 */
@Composable
fun SysalinTheme(
    theme: AppTheme = AppTheme.WHITE,
    customColors: CustomThemeColors = CustomThemeColors.default,
    content: @Composable () -> Unit,
) {
    val palette = remember(theme, customColors) { ThemeColors.getColorPalette(theme, customColors) }
    val colors = remember(palette) { palette.toSysalinColors() }
    val focusRing = remember(palette) { createFocusRingStyle(palette) }
    val colorScheme = remember(colors, palette) {
        darkColorScheme(
            primary = palette.primary,
            onPrimary = palette.onPrimary,
            secondary = palette.secondary,
            onSecondary = palette.onSecondary,
            background = colors.background,
            onBackground = colors.textPrimary,
            surface = colors.backgroundCard,
            onSurface = colors.textPrimary,
            surfaceVariant = colors.surfaceVariant,
            onSurfaceVariant = colors.textSecondary,
            outline = colors.border,
            error = colors.error,
        )
    }
    CompositionLocalProvider(
        LocalSysalinAppTheme provides theme,
        LocalSysalinPalette provides palette,
        LocalSysalinColors provides colors,
        LocalSysalinFocusRingStyle provides focusRing,
    ) {
        MaterialTheme(colorScheme = colorScheme) {
            CompositionLocalProvider(LocalContentColor provides colors.textPrimary, content = content)
        }
    }
}

/** The brand wordmark drawn by BrandWordmark. One wordmark serves every theme. */
@DrawableRes
fun getBrandWordmarkResource(theme: AppTheme): Int = R.drawable.kh_topbar_wordmark
