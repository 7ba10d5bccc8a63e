package com.sysalin.tv.ui.screens.library

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected

// Marks the button as a Tab with its selected state for accessibility services.
internal class TabSemantics(
    private val selected: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    /**
     * selected is fixed when the instance is built, so a change in selection needs a new instance.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Tab
        semantics.selected = selected
    }
}
