/*
 * Renders one entry of the settings rail in a lazy list, looked up by index, and shares selection
 * and focus through Compose state holders. When an entry gains focus it writes its category into
 * three holders, and focusedTabCategory then sets the focus-ring flag of every other entry.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/**
 * Holds no state of its own; every state holder is passed in and shared by all items.
 */
internal class SettingsSectionItem(
    private val items: List<SettingsSectionSpec>,
    private val visibleCategories: List<SettingsCategory>,
    private val railFocusRequesters: Map<SettingsCategory, FocusRequester>,
    private val onSectionClick: (SettingsSectionSpec) -> Unit,
    private val railFocusCategoryName: MutableState<String?>,
    private val selectedCategory: State<SettingsCategory>,
    private val railHadFocus: State<Boolean>,
    private val focusedTabCategory: MutableState<SettingsCategory?>,
    private val railRestoringCategory: MutableState<SettingsCategory?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val spec = items[index]
        Column {
            // Group breaks are decided from visibleCategories at the same index used for items.
            if (startsNewGroup(visibleCategories, index)) {
                SettingsRailDivider()
            }
            // Both callbacks are remembered, so recomposition reuses the same instances until
            // their keys change.
            SettingsRailButton(
                label = spec.title,
                selected = selectedCategory.value == spec.category,
                onClick = remember(onSectionClick, spec) { RailSectionClickAction(onSectionClick, spec) },
                focusRequester = railFocusRequesters[spec.category],
                onFocused = remember(spec, railFocusCategoryName) {
                    {
                        railRestoringCategory.value = spec.category
                        railFocusCategoryName.value = spec.category.name
                        // Once this is set, every other entry shows a ring while the rail had
                        // focus, but this entry does not. For example, focusing the entry for
                        // category A rings all entries whose category is not A.
                        focusedTabCategory.value = spec.category
                    }
                },
                icon = spec.icon,
                iconRes = spec.rawIconRes,
                showFocusRing = railHadFocus.value && focusedTabCategory.value != null && focusedTabCategory.value != spec.category,
            )
        }
    }
}
