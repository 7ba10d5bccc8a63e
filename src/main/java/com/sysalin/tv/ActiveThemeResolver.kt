/*
 * Adjusts a theme selection to what the member may use: the theme is resolved against
 * entitlements, the custom colors against tier, and the unchanged access is paired back with the
 * result.
 */
package com.sysalin.tv

import com.sysalin.tv.domain.model.MemberAccess
import com.sysalin.tv.domain.model.ThemeSelection
import com.sysalin.tv.domain.model.resolveAppTheme
import com.sysalin.tv.domain.model.resolveCustomThemeColors

import kotlin.Pair

internal fun resolveActiveTheme(
    themeSelection: ThemeSelection,
    memberAccess: MemberAccess,
): Pair<ThemeSelection, MemberAccess> =
    themeSelection.copy(
        theme = resolveAppTheme(themeSelection.theme, memberAccess.entitlements),
        customColors = resolveCustomThemeColors(themeSelection.customColors, memberAccess.tier),
    ) to memberAccess
