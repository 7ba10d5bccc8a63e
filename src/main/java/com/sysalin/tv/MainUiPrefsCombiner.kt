/*
 * Merges several partial preference snapshots into one: startup supplies the base, each shell
 * snapshot overrides only the fields it owns, and the card depth style and catalog flags fill the
 * rest.
 */
package com.sysalin.tv

import com.sysalin.tv.domain.model.CardDepthStyle

import kotlin.Pair

internal fun combineMainUiPrefs(
    startup: MainUiPrefs,
    shellA: MainUiPrefs,
    shellB: MainUiPrefs,
    cardDepthStyle: CardDepthStyle,
    catalogFlows: Pair<Boolean, Boolean>,
): MainUiPrefs {
    // Pair order matters: the first value is hide-unreleased-content and the second is
    // hide-episode-descriptions, so (true, false) hides unreleased content but keeps episode
    // descriptions.
    val (hideUnreleasedContent, hideEpisodeDescriptions) = catalogFlows
    return startup.copy(
        hasChosenLayout = shellA.hasChosenLayout,
        addonSetupSkipped = shellB.addonSetupSkipped,
        sidebarCollapsed = shellA.sidebarCollapsed,
        modernSidebarEnabled = shellA.modernSidebarEnabled,
        modernSidebarBlurPref = shellA.modernSidebarBlurPref,
        discoverLocation = shellA.discoverLocation,
        smoothBringIntoViewEnabled = shellB.smoothBringIntoViewEnabled,
        fastHorizontalNavigationEnabled = shellB.fastHorizontalNavigationEnabled,
        composeHighlighterEnabled = shellB.composeHighlighterEnabled,
        settingsUiStyle = shellB.settingsUiStyle,
        cardDepthStyle = cardDepthStyle,
        hideUnreleasedContentPref = hideUnreleasedContent,
        hideEpisodeDescriptionsPref = hideEpisodeDescriptions,
    )
}
