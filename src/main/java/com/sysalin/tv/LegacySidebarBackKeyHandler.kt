package com.sysalin.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.tv.material3.DrawerValue

/**
 * Long-press BACK handling for the legacy sidebar.
 *
 * 1. A long-press BACK key-down on a root route while the sidebar is shown
 *    and closed opens the drawer and marks a pending sidebar focus request.
 * 2. While the long-press is held, further BACK events are consumed; the
 *    held flag is cleared on key-up.
 */
internal class LegacySidebarBackKeyHandler(
    private val showSidebar: Boolean,
    private val drawerState: androidx.tv.material3.DrawerState,
    private val rootRoutes: Set<String>,
    private val currentRoute: String?,
    private val longPressBackHeld: MutableState<Boolean>,
    private val pendingSidebarFocusRequest: MutableState<Boolean>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean =
        handleKey(event)

    fun handleKey(keyEvent: KeyEvent): Boolean {
        if (keyEvent.key == Key.Back) {
            // Behavior 1: root-route long-press -> open legacy sidebar.
            if (keyEvent.type == KeyEventType.KeyDown &&
                showSidebar &&
                drawerState.currentValue == DrawerValue.Closed &&
                rootRoutes.contains(currentRoute) &&
                keyEvent.nativeKeyEvent.isLongPress) {
                // isLongPress can be set on several repeated key-downs; the held flag makes the
                // drawer open only once per press.
                if (!longPressBackHeld.value) {
                    longPressBackHeld.value = true
                    pendingSidebarFocusRequest.value = true
                    drawerState.setValue(DrawerValue.Open)
                }
                // Consumed even when already held, so repeated key-downs never reach normal BACK
                // handling.
                return true
            }
            // Behavior 2: swallow repeats/up while the held flag is set.
            if (longPressBackHeld.value) {
                // Releasing BACK ends the gesture; the key-up is still consumed so the release
                // does not also navigate back.
                if (keyEvent.type == KeyEventType.KeyUp) {
                    longPressBackHeld.value = false
                }
                return true
            }
        }
        // A BACK key-down without the long-press flag passes through while nothing is held.
        return false
    }
}
