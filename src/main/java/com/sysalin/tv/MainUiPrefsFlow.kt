/*
 * Turns the separate store flows into one stream of MainUiPrefs through nested combine calls. Each
 * group yields a partial value, startup merges the theme, full-layout and landscape groups with
 * copy, and the last combine joins startup with the two shell groups, card depth and the catalog
 * pair. Because combine waits for a first value from every input, nothing reaches the main screen
 * until each store has answered. After that, any single store change re-emits the whole value with
 * the latest of all others.
 */
package com.sysalin.tv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

/**
 * The main screen's preferences, joined from the data stores in groups (theme and experience,
 * full layout, landscape and intro, shell) and merged by [combineMainUiPrefs]. Settings that no
 * store of this build holds stay at their [MainUiPrefs] defaults. Themes resolve against the
 * account's kept member access.
 */
internal fun MainActivity.mainUiPrefsFlow(): Flow<MainUiPrefs> {
    // One default instance feeds every flowOf below, so the fixed settings always equal the
    // data-class defaults.
    val defaults = MainUiPrefs()
    val themeAndAccess = combine(themeDataStore.themeSelection, memberAccessRepository.memberAccess, ::resolveActiveTheme)
    // Each flowOf input emits its value once and completes; combine keeps that last value, so it
    // never holds back emission or changes later.
    val themeAndExperience = combine(
        themeAndAccess,
        themeDataStore.appFont,
        flowOf(defaults.homeBend),
        flowOf(defaults.streamsBend),
        experienceModeDataStore.experienceMode,
        ::combineThemeAndExperience,
    )
    val layout = combine(
        flowOf(defaults.detailLayoutFullState),
        flowOf(defaults.discoverShowOnFullState),
        flowOf(defaults.heroShowOnFull),
        flowOf(defaults.subLogoShowOnFull),
        layoutPreferenceDataStore.discoverLocation,
        ::combineLayoutAndFeatures,
    )
    val landscapeFlags = combine(
        MappedBooleanFlow(flowOf(defaults.heroShowOnLandscape)),
        MappedBooleanFlow(flowOf(defaults.subLogoShowOnLandscape)),
        ::combineLandscapePrefs,
    )
    // landscapeFlags is destructured into its two parts before it is handed on with the other
    // three inputs.
    val extra = combine(
        flowOf(defaults.discoverShowOnLandscapeState),
        landscapeFlags,
        flowOf(defaults.enableStartupAnimation),
        layoutPreferenceDataStore.settingsUiStyle,
    ) { discover, (hero, subLogo), intro, style -> combineExtraFeatures(discover, hero, subLogo, intro, style) }
    // Only the listed full-layout and landscape fields are taken from layout and extra; every
    // other field comes from the theme and experience value.
    val startup = combine(themeAndExperience, layout, extra) { base, full, landscape ->
        base.copy(
            detailLayoutFullState = full.detailLayoutFullState,
            discoverShowOnFullState = full.discoverShowOnFullState,
            heroShowOnFull = full.heroShowOnFull,
            subLogoShowOnFull = full.subLogoShowOnFull,
            discoverLocation = full.discoverLocation,
            discoverShowOnLandscapeState = landscape.discoverShowOnLandscapeState,
            heroShowOnLandscape = landscape.heroShowOnLandscape,
            subLogoShowOnLandscape = landscape.subLogoShowOnLandscape,
            enableStartupAnimation = landscape.enableStartupAnimation,
            settingsUiStyle = landscape.settingsUiStyle,
        )
    }
    // The layout counts as chosen once the layout store answered.
    val shellA = combine(
        layout,
        layoutPreferenceDataStore.modernSidebarEnabled,
        layoutPreferenceDataStore.sidebarCollapsed,
    ) { full, modernSidebar, collapsed ->
        full.copy(hasChosenLayout = true, modernSidebarEnabled = modernSidebar, sidebarCollapsed = collapsed)
    }
    // A fresh MainUiPrefs, so every field besides these five holds its default; settingsUiStyle is
    // read here as well as in extra.
    val shellB = combine(
        experienceModeDataStore.addonSetupSkipped,
        layoutPreferenceDataStore.smoothBringIntoViewEnabled,
        layoutPreferenceDataStore.fastHorizontalNavigationEnabled,
        layoutPreferenceDataStore.composeHighlighterEnabled,
        layoutPreferenceDataStore.settingsUiStyle,
    ) { skipped, smooth, fast, highlighter, style ->
        MainUiPrefs(
            addonSetupSkipped = skipped,
            smoothBringIntoViewEnabled = smooth,
            fastHorizontalNavigationEnabled = fast,
            composeHighlighterEnabled = highlighter,
            settingsUiStyle = style,
        )
    }
    val catalogFlows = combine(
        layoutPreferenceDataStore.hideUnreleasedContent,
        flowOf(defaults.hideEpisodeDescriptionsPref),
    ) { hideUnreleased, hideDescriptions -> hideUnreleased to hideDescriptions }
    // Emits nothing until startup, both shells, the card depth store and the catalog pair have
    // each emitted once.
    return combine(startup, shellA, shellB, layoutPreferenceDataStore.cardDepthStyle, catalogFlows, ::combineMainUiPrefs)
}
