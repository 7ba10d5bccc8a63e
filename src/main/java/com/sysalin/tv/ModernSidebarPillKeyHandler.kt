package com.sysalin.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Floating pill key handling while the modern sidebar is shown but not
 * expanded.
 *
 * 1. Unless the pill is kept expanded, Down switches the pill to icon-only
 *    and Up switches it back and increments the pill expand request count.
 * 2. The arrow pointing toward the sidebar (Right in RTL, Left otherwise)
 *    first tries a focus move; if nothing is reachable, the sidebar is
 *    expanded, the pending collapse is cleared and sidebar focus is
 *    requested. That key is always consumed.
 */
internal class ModernSidebarPillKeyHandler(
    private val showSidebar: Boolean,
    private val keepFloatingPillExpanded: Boolean,
    private val isRtl: Boolean,
    private val focusManager: androidx.compose.ui.focus.FocusManager,
    private val isSidebarExpanded: MutableState<Boolean>,
    private val isFloatingPillIconOnly: MutableState<Boolean>,
    private val pillExpandRequestCount: MutableIntState,
    private val sidebarCollapsePending: MutableState<Boolean>,
    private val pendingSidebarFocusRequest: MutableState<Boolean>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean =
        handleKey(event)

    fun handleKey(keyEvent: KeyEvent): Boolean {
        if (showSidebar &&
            !isSidebarExpanded.value) {
            // 1. Pill icon-only flag flips on DOWN / UP arrows.
            if (keyEvent.type == KeyEventType.KeyDown && !keepFloatingPillExpanded) {
                // Up and Down only flip the pill state; they are not consumed here and still reach
                // other handlers.
                when (keyEvent.key) {
                    Key.DirectionDown -> {
                        isFloatingPillIconOnly.value = true
                    }
                    Key.DirectionUp -> {
                        isFloatingPillIconOnly.value = false
                        // Counted on every Up, even when the pill was already not icon-only, so
                        // each press yields a new request value.
                        val next = pillExpandRequestCount.intValue + 1
                        pillExpandRequestCount.intValue = next
                    }
                }
            }
            // 2. LEFT (LTR) / RIGHT (RTL): try moving focus first; expand
            //    the sidebar only if nothing was reachable.
            if (keyEvent.type == KeyEventType.KeyDown &&
                keyEvent.key == (if (isRtl) Key.DirectionRight else Key.DirectionLeft)) {
                // keepFloatingPillExpanded does not apply here; this step runs whenever the
                // sidebar is shown and not expanded.
                val moved = focusManager.moveFocus(
                    if (isRtl) FocusDirection.Right else FocusDirection.Left,
                )
                // Same state change as a long-press BACK: expand, drop any pending collapse, and
                // ask for sidebar focus.
                if (!moved) {
                    isSidebarExpanded.value = true
                    sidebarCollapsePending.value = false
                    pendingSidebarFocusRequest.value = true
                }
                // Consumed even after a successful move, so the key is not acted on twice.
                return true
            }
        }
        return false
    }
}
