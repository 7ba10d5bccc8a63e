package com.sysalin.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * D-pad navigation inside the expanded modern sidebar.
 *
 * - Up moves focus up unless the focused index is the top boundary; consumed.
 * - Down moves focus down unless the focused index is the last drawer item.
 *   When the focused index equals the drawer item count and a profile item
 *   exists, focus goes to the first drawer item's requester instead.
 *   Consumed.
 * - The arrow pointing toward content (Left in RTL, Right otherwise) clears
 *   the pending content focus transfer and marks the sidebar for collapse;
 *   consumed. The opposite arrow is not consumed.
 * - Any other key, or any key while collapsed or not a key-down, is not
 *   consumed.
 */
internal class ModernSidebarDrawerKeyHandler(
    private val sidebarTopBoundaryIndex: Int,
    private val focusManager: androidx.compose.ui.focus.FocusManager,
    private val drawerItems: List<DrawerItem>,
    private val hasSidebarProfileItem: Boolean,
    private val isRtl: Boolean,
    private val isSidebarExpanded: MutableState<Boolean>,
    private val focusedDrawerIndex: MutableState<Int>,
    private val drawerItemFocusRequesters: Map<String, FocusRequester>,
    private val pendingContentFocusTransfer: MutableState<Boolean>,
    private val sidebarCollapsePending: MutableState<Boolean>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean =
        handleKey(event)

    fun handleKey(keyEvent: KeyEvent): Boolean {
        // While collapsed every key passes through to the content handlers.
        if (!isSidebarExpanded.value) return false
        // Key-ups are never consumed, including those of Up and Down.
        if (keyEvent.type != KeyEventType.KeyDown) return false

        return when (keyEvent.key) {
            Key.DirectionUp -> {
                // At the top boundary Up is swallowed without moving, so focus cannot leave the
                // sidebar upward.
                if (focusedDrawerIndex.value != sidebarTopBoundaryIndex) {
                    focusManager.moveFocus(FocusDirection.Up)
                }
                true
            }
            Key.DirectionDown -> {
                // At the last drawer item Down is swallowed without moving.
                if (focusedDrawerIndex.value != drawerItems.lastIndex) {
                    // With 5 items (indices 0..4), index 5 sends focus to the first item's
                    // requester.
                    if (focusedDrawerIndex.value == drawerItems.size &&
                        hasSidebarProfileItem) {
                        // With no items or no requester for that route nothing moves, but Down is
                        // still consumed.
                        drawerItems.firstOrNull()?.route?.let { drawerRoute ->
                            drawerItemFocusRequesters[drawerRoute]?.requestFocus()
                        }
                    } else {
                        focusManager.moveFocus(FocusDirection.Down)
                    }
                }
                true
            }
            Key.DirectionRight, Key.DirectionLeft -> {
                val expectedKey = if (isRtl) Key.DirectionLeft else Key.DirectionRight
                if (keyEvent.key == expectedKey) {
                    // This only marks the collapse; isSidebarExpanded stays true here and focus is
                    // not moved.
                    pendingContentFocusTransfer.value = false
                    sidebarCollapsePending.value = true
                    true
                } else {
                    // The arrow pointing away from content is left to other handlers.
                    false
                }
            }
            else -> false
        }
    }
}
