/*
 * Builds each top-bar tab in a lazy list of settings sections, reading and writing MutableState
 * that the rail-focus restore logic also uses. Each call looks up its section by index and draws a
 * divider where a new group starts. It then wires the tab's selection, focus requester and
 * callbacks. The callbacks record which tab gained focus and where that tab sits relative to the
 * top bar.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

/** Renders the top bar tab for a settings section, with the callbacks used by rail focus restoring. */
internal class IndexedItemContent(
    private val items: List<SettingsSectionSpec>,
    private val visibleCategories: List<SettingsSectionSpec>,
    private val railFocusRequesters: Map<SettingsCategory, FocusRequester>,
    private val onSectionClick: (SettingsSectionSpec) -> Unit,
    private val railFocusCategoryName: MutableState<String?>,
    private val selectedCategory: MutableState<SettingsCategory?>,
    private val railHadFocus: MutableState<Boolean>,
    private val focusedTabCategory: MutableState<SettingsCategory?>,
    private val railRestoringCategory: MutableState<SettingsCategory?>,
    private val topBarCoordinates: MutableState<LayoutCoordinates?>,
    private val focusedTabBounds: MutableState<Rect?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val spec = items[index]
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The group test reads visibleCategories at the same index as items.
            if (visibleCategories.startsNewGroup(index)) {
                SettingsTopBarDivider()
            }
            // While the rail has focus, every tab except the focused one is a fallback focus
            // target. If no tab is recorded as focused, no tab is a target.
            SettingsTopBarTab(
                onClick = remember(onSectionClick, spec) { DetailSectionClickAction(onSectionClick, spec) },
                title = spec.title,
                icon = spec.icon,
                rawIconRes = spec.rawIconRes,
                isSelected = selectedCategory.value == spec.category,
                focusRequester = railFocusRequesters[spec.category],
                isFallbackFocusTarget = railHadFocus.value &&
                    focusedTabCategory.value != null &&
                    focusedTabCategory.value != spec.category,
                onFocused = remember(spec, railFocusCategoryName) {
                    {
                        // The focused tab is recorded on every focus change, even during a
                        // restore.
                        focusedTabCategory.value = spec.category
                        // A non-null railRestoringCategory means a restore is in progress. While
                        // it is non-null, focus changes leave the remembered category name alone,
                        // so the transient focus a restore causes is not saved.
                        if (railRestoringCategory.value == null) {
                            railFocusCategoryName.value = spec.category.name
                        }
                    }
                },
                onPositioned = remember {
                    { coordinates: LayoutCoordinates ->
                        val parent = topBarCoordinates.value
                        // localBoundingBoxOf needs both layouts attached. If either is detached,
                        // the last recorded bounds are kept.
                        if (parent != null && parent.isAttached && coordinates.isAttached) {
                            focusedTabBounds.value = parent.localBoundingBoxOf(coordinates)
                        }
                    }
                },
            )
        }
    }
}
