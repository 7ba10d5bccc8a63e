/*
 * When invoked, records the section's category name as the rail focus target and, for inline
 * sections, marks it as the focused tab, with the same rules as DetailFocusRestoreAction.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.MutableState

internal class RailFocusRestoreAction(
    private val section: SettingsSectionSpec,
    private val railRestoringCategory: MutableState<SettingsCategory?>,
    private val railFocusCategoryName: MutableState<String?>,
    private val focusedTabCategory: MutableState<SettingsCategory?>
) : () -> Unit {
    override fun invoke() {
        val restoringCategory = railRestoringCategory.value
        // Reaching the category being restored ends the restore. While a restore for another
        // category is pending, the recorded name stays unchanged.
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
