package com.sysalin.tv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * BACK handling and content-key blocking for the modern sidebar.
 *
 * 1. A long-press BACK key-down on a root route while the sidebar is shown,
 *    not expanded and not pending collapse expands the sidebar and requests
 *    focus for it.
 * 2. While the long-press is held, further BACK events are consumed; the
 *    held flag is cleared on key-up.
 * 3. While the sidebar is expanded, not pending collapse and blocks content
 *    keys, key-downs of blocked content keys are consumed.
 */
internal class ModernSidebarBackKeyHandler(
    private val showSidebar: Boolean,
    private val rootRoutes: Set<String>,
    private val currentRoute: String?,
    private val longPressBackHeld: MutableState<Boolean>,
    private val isSidebarExpanded: MutableState<Boolean>,
    private val sidebarCollapsePending: MutableState<Boolean>,
    private val pendingSidebarFocusRequest: MutableState<Boolean>,
    private val sidebarBlocksContentKeys: State<Boolean>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean =
        handleKey(event)

    fun handleKey(keyEvent: KeyEvent): Boolean {
        // A long-press while a collapse is pending does not re-expand. BACK events that neither
        // branch consumes still reach the content-key block below.
        if (keyEvent.key == Key.Back) {
            // Branch 1: root-route long-press -> open expanded sidebar with focus.
            if (keyEvent.type == KeyEventType.KeyDown &&
                showSidebar &&
                !isSidebarExpanded.value &&
                !sidebarCollapsePending.value &&
                rootRoutes.contains(currentRoute) &&
                keyEvent.nativeKeyEvent.isLongPress) {
                // isLongPress can repeat on held key-downs; the held flag limits expansion to once
                // per press, and later repeats are only consumed.
                if (!longPressBackHeld.value) {
                    longPressBackHeld.value = true
                    isSidebarExpanded.value = true
                    sidebarCollapsePending.value = false
                    pendingSidebarFocusRequest.value = true
                }
                return true
            }
            // Branch 2: repeat or UP while the long-press gesture is in flight.
            if (longPressBackHeld.value) {
                // The release ends the gesture but is still consumed, so it does not trigger
                // normal BACK.
                if (keyEvent.type == KeyEventType.KeyUp) {
                    longPressBackHeld.value = false
                }
                return true
            }
        }

        // Keep blocked content keys away from the page while the expanded
        // sidebar blocks them.
        if (isSidebarExpanded.value &&
            !sidebarCollapsePending.value &&
            sidebarBlocksContentKeys.value) {
            // Only key-downs are blocked; key-ups of the same keys still reach the page.
            if (keyEvent.type == KeyEventType.KeyDown &&
                isBlockedContentKey(keyEvent.key)) {
                return true
            }
        }

        return false
    }
}
