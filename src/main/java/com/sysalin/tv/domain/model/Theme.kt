package com.sysalin.tv.domain.model

import java.util.Locale

/** The theme the user picked and the colors of the custom theme. */
data class ThemeSelection(
    val theme: AppTheme? = null,
    val customColors: CustomThemeColors = CustomThemeColors.default,
)

/**
 * Colors (RGB, alpha ignored) of the custom theme. Index 1 is the primary and index 2 the
 * secondary color; a solid theme holds the one color three times.
 */
data class CustomThemeColors(
    val colors: List<Int>,
) {
    val second: Int
        get() = colors[1]

    val isSolid: Boolean
        get() = colors.distinct().size <= 1

    fun withColor(index: Int, color: Int): CustomThemeColors =
        copy(colors = colors.mapIndexed { i, c -> if (i == index) color and 0xFFFFFF else c })

    companion object {
        val default = CustomThemeColors(listOf(0x7B2FF7, 0x9D4EDD, 0xC77DFF))

        fun solid(color: Int): CustomThemeColors = CustomThemeColors(List(3) { color and 0xFFFFFF })
    }
}

/** "#RRGGBB" of a color (alpha ignored). */
fun formatHexColor(color: Int): String = String.format(Locale.ROOT, "#%06X", color and 0xFFFFFF)

enum class MemberTier {
    SUPPORTER,
    SUPPORTER_PLUS,
}

/** The member status of the signed-in account: its tier and the features it unlocks. */
data class MemberAccess(
    val tier: MemberTier? = null,
    val entitlements: Set<String> = emptySet(),
) {
    companion object {
        /** Unlocks the supporter themes (gold, jade, rose gold, arctic blue, graphite). */
        const val ENTITLEMENT_SUPPORTER_THEMES = "supporter_themes"

        /** Unlocks the custom theme. */
        const val ENTITLEMENT_CUSTOM_THEME = "custom_theme"
    }
}

private val SUPPORTER_THEMES = setOf(
    AppTheme.GOLD,
    AppTheme.JADE,
    AppTheme.ROSE_GOLD,
    AppTheme.ARCTIC_BLUE,
    AppTheme.GRAPHITE,
)

/** The theme the account may use: a locked theme gives null (the default theme). */
fun resolveAppTheme(theme: AppTheme?, entitlements: Set<String>): AppTheme? = when {
    theme == null -> null
    theme == AppTheme.CUSTOM && MemberAccess.ENTITLEMENT_CUSTOM_THEME !in entitlements -> null
    theme in SUPPORTER_THEMES && MemberAccess.ENTITLEMENT_SUPPORTER_THEMES !in entitlements -> null
    else -> theme
}

/** Gradients are for the higher tier; below it the custom theme is reduced to its primary. */
fun resolveCustomThemeColors(colors: CustomThemeColors, tier: MemberTier?): CustomThemeColors =
    if (tier == MemberTier.SUPPORTER_PLUS || colors.isSolid) colors else CustomThemeColors.solid(colors.second)
