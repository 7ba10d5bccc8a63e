/*
 * When invoked, records the section's category name as the rail focus target and, for inline
 * sections, marks that category as the focused tab.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.MutableState

internal class DetailFocusRestoreAction(
    private val section: SettingsSectionSpec,
    private val railRestoringCategory: MutableState<SettingsCategory?>,
    private val railFocusCategoryName: MutableState<String?>,
    private val focusedTabCategory: MutableState<SettingsCategory?>
) : () -> Unit {
    override fun invoke() {
        val restoringCategory = railRestoringCategory.value
        // A pending restore for a different category is left as it is and the name is not
        // recorded; e.g. restoring B while A is invoked changes neither value.
        if (section.category == restoringCategory) {
            railRestoringCategory.value = null
            railFocusCategoryName.value = section.category.name
        } else if (restoringCategory == null) {
            railFocusCategoryName.value = section.category.name
        }
        if (section.destination == SettingsSectionDestination.Inline) {
            focusedTabCategory.value = section.category
        }
    }
}
