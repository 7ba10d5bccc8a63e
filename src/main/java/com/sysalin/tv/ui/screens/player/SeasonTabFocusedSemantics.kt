/*
 * Gives a node the tab role for accessibility and sets its selected state from the flag fixed at
 * construction, each time the semantics block runs.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected

internal class SeasonTabFocusedSemantics(
    private val isSelected: Boolean
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Tab
        semantics.selected = isSelected
    }
}
