/*
 * Builds a MainUiPrefs holding only the landscape visibility flags, the startup animation flag and
 * the settings style, so every other field keeps its constructor default.
 */
package com.sysalin.tv

import com.sysalin.tv.domain.model.SettingsUiStyle

internal fun combineExtraFeatures(
    discoverShowOnLandscape: Boolean,
    heroShowOnLandscape: Boolean,
    subLogoOnLandscape: Boolean,
    enableIntro: Boolean,
    settingsUiStyle: SettingsUiStyle
) = MainUiPrefs(
    discoverShowOnLandscapeState = discoverShowOnLandscape,
    heroShowOnLandscape = heroShowOnLandscape,
    subLogoShowOnLandscape = subLogoOnLandscape,
    enableStartupAnimation = enableIntro,
    settingsUiStyle = settingsUiStyle
)
