/*
 * Marks one season tab for accessibility as a tab whose selected state follows isSelected, so
 * services can announce which season is current.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected

/**
 * Class-based semantics setter for a season tab.
 */
internal class SeasonTabRoleSemantics(
    private val isSelected: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Tab
        semantics.selected = isSelected
    }
}
