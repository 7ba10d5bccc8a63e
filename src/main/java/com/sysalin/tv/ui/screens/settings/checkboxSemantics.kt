/*
 * Builds a semantics block that marks an element as a checkbox whose toggle state follows
 * isSelected: On when true, Off when false.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState

private fun checkboxSemantics(isSelected: Boolean): SemanticsPropertyReceiver.() -> Unit = {
    role = Role.Checkbox
    toggleableState = if (isSelected) ToggleableState.On else ToggleableState.Off
}
