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
 * Moves focus from page content to the KinoHub bar on D-pad Left.
 *
 * While the bar is shown but not focused, a Left key-down first tries a
 * regular focus move to the left. If nothing is reachable there, the bar
 * focus request counter is incremented. The key is consumed in both cases.
 */
internal class KinoHubBarKeyHandler(
    private val showBar: Boolean,
    private val khFocusManager: androidx.compose.ui.focus.FocusManager,
    private val barFocused: MutableState<Boolean>,
    private val barFocusRequest: MutableIntState,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean =
        handleKey(event)

    fun handleKey(keyEvent: KeyEvent): Boolean {
        if (showBar && !barFocused.value) {
            if (keyEvent.type == KeyEventType.KeyDown &&
                keyEvent.key == Key.DirectionLeft) {
                // moveFocus reports whether focus actually moved; the bar is requested only when
                // nothing is reachable to the left.
                val moved = khFocusManager.moveFocus(FocusDirection.Left)
                if (!moved) {
                    // Nothing focusable to the left: request focus for the bar.
                    val nextCount = barFocusRequest.intValue + 1
                    barFocusRequest.intValue = nextCount
                }
                // Consumed even after a successful move, so Left is never acted on twice.
                return true
            }
        }
        return false
    }
}
