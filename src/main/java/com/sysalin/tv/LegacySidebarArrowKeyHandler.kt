package com.sysalin.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.tv.material3.DrawerValue

/**
 * Opens the legacy sidebar from content on the arrow pointing toward it
 * (Right in RTL, Left otherwise).
 *
 * While the sidebar is shown and closed, that key-down first tries a focus
 * move in the same direction. If nothing is reachable, the pending sidebar
 * focus request is set and the drawer is opened. The key is consumed in
 * both cases.
 */
internal class LegacySidebarArrowKeyHandler(
    private val isRtl: Boolean,
    private val showSidebar: Boolean,
    private val drawerState: androidx.tv.material3.DrawerState,
    private val focusManager: androidx.compose.ui.focus.FocusManager,
    private val pendingSidebarFocusRequest: MutableState<Boolean>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean =
        handleKey(event)

    fun handleKey(keyEvent: KeyEvent): Boolean {
        if (showSidebar && drawerState.currentValue == DrawerValue.Closed) {
            // The sidebar side mirrors with layout direction, so the trigger key and focus
            // direction flip together in RTL.
            val target = if (isRtl) Key.DirectionRight else Key.DirectionLeft
            if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == target) {
                val moved = focusManager.moveFocus(
                    if (isRtl) FocusDirection.Right else FocusDirection.Left,
                )
                // A successful move is still consumed so no other handler acts on the same key.
                if (moved) return true
                // Nothing reachable to that side: open the drawer and
                // request focus inside it.
                pendingSidebarFocusRequest.value = true
                drawerState.setValue(DrawerValue.Open)
                return true
            }
        }
        // Key-ups and other keys pass through, as do all keys once the drawer is open.
        return false
    }
}
