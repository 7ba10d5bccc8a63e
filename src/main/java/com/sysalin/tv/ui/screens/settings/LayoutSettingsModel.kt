/*
 * Picks which layout sections the settings screen lists.
 */
package com.sysalin.tv.ui.screens.settings

internal fun visibleLayoutSections(
    essentialMode: Boolean,
    focusedPosterHasOptions: Boolean,
): List<LayoutSection> =
    if (essentialMode) {
        listOf(LayoutSection.HOME_LAYOUT)
    } else {
        // Keeps enum order and drops the focused poster section only when it has no options.
        LayoutSection.entries.filterNot { it == LayoutSection.FOCUSED_POSTER && !focusedPosterHasOptions }
    }
