/*
 * Applies tab semantics for a season tab: the role is always Tab, and selected follows the
 * constructor flag, so screen readers can announce which season is chosen.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected

internal class SeasonTabSelectedSemantics(
    private val isSelected: Boolean
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Tab
        semantics.selected = isSelected
    }
}
