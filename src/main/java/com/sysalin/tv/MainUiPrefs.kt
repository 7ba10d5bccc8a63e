package com.sysalin.tv

import com.sysalin.tv.domain.model.AppFont
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.CardDepthStyle
import com.sysalin.tv.domain.model.CustomThemeColors
import com.sysalin.tv.domain.model.DiscoverLocation
import com.sysalin.tv.domain.model.ExperienceMode
import com.sysalin.tv.domain.model.MemberAccess
import com.sysalin.tv.domain.model.SettingsUiStyle

/**
 * The preferences the main screen reads, assembled from the data stores by [mainUiPrefsFlow].
 * Every field has the value the app starts with before the stores have answered.
 */
data class MainUiPrefs(
    val theme: AppTheme = AppTheme.WHITE,
    val customColors: CustomThemeColors = CustomThemeColors.default,
    val memberAccess: MemberAccess = MemberAccess(),
    val fontTheme: AppFont = AppFont.DEFAULT,
    val homeBend: Boolean = false,
    val streamsBend: Boolean = false,
    val experienceMode: ExperienceMode = ExperienceMode.SIMPLE,
    /** False until the experience mode has been read from its store. */
    val experienceModeEmitted: Boolean = false,
    val detailLayoutFullState: Boolean = false,
    val discoverShowOnFullState: Boolean = true,
    val heroShowOnFull: Boolean = true,
    val subLogoShowOnFull: Boolean = true,
    val discoverLocation: DiscoverLocation = DiscoverLocation.SIDEBAR,
    val discoverShowOnLandscapeState: Boolean = true,
    val heroShowOnLandscape: Boolean = true,
    val subLogoShowOnLandscape: Boolean = true,
    val enableStartupAnimation: Boolean = true,
    val settingsUiStyle: SettingsUiStyle = SettingsUiStyle.MODERN,
    val hasChosenLayout: Boolean = false,
    val addonSetupSkipped: Boolean = false,
    val sidebarCollapsed: Boolean = false,
    val modernSidebarEnabled: Boolean = true,
    val modernSidebarBlurPref: Boolean = false,
    val smoothBringIntoViewEnabled: Boolean = true,
    val fastHorizontalNavigationEnabled: Boolean = false,
    val composeHighlighterEnabled: Boolean = false,
    val cardDepthStyle: CardDepthStyle = CardDepthStyle.FLAT,
    val hideUnreleasedContentPref: Boolean = false,
    val hideEpisodeDescriptionsPref: Boolean = false,
)
