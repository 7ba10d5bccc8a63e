/*
 * Binds onSectionClick to one section as a no-argument callback.
 */
package com.sysalin.tv.ui.screens.settings

internal class RailSectionClickAction(
    private val onSectionClick: (SettingsSectionSpec) -> Unit,
    private val section: SettingsSectionSpec
) : () -> Unit {
    override fun invoke() {
        onSectionClick(section)
    }
}
