/*
 * Builds a MainUiPrefs from the theme selection, member access, font, bend flags and experience
 * mode, leaving every other field at its default.
 */
package com.sysalin.tv

import com.sysalin.tv.domain.model.AppFont
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.ExperienceMode
import com.sysalin.tv.domain.model.MemberAccess
import com.sysalin.tv.domain.model.ThemeSelection

/**
 * A null theme falls back to AppTheme.WHITE, custom colors pass through even then, and
 * experienceModeEmitted is always true.
 */
internal fun combineThemeAndExperience(
    themeAndAccess: Pair<ThemeSelection, MemberAccess>,
    fontTheme: AppFont,
    homeBend: Boolean,
    streamsBend: Boolean,
    experienceMode: ExperienceMode
): MainUiPrefs = MainUiPrefs(
    theme = themeAndAccess.first.theme ?: AppTheme.WHITE,
    customColors = themeAndAccess.first.customColors,
    memberAccess = themeAndAccess.second,
    fontTheme = fontTheme,
    homeBend = homeBend,
    streamsBend = streamsBend,
    experienceMode = experienceMode,
    experienceModeEmitted = true
)
