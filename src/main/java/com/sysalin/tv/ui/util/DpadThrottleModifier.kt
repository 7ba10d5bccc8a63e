/*
 * Throttles held-down D-pad arrows: at most one auto-repeat passes per time gate, and focus is
 * moved here for each one that passes. First presses, key-ups and other keys fall through to
 * normal handling. One remembered timestamp, shared by both axes, gates every repeat.
 */
package com.sysalin.tv.ui.util

import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager

val LocalFastHorizontalNavigationEnabled = compositionLocalOf { false }

fun Modifier.dpadRepeatThrottle(
    horizontalGateMs: Long = 80L,
    verticalGateMs: Long = 112L
): Modifier = composed {
    val focusManager = LocalFocusManager.current
    val fastHorizontalNavigation = LocalFastHorizontalNavigationEnabled.current
    // A remembered array keeps the time across recompositions, so writing it does not recompose.
    val lastMoveTime = remember { longArrayOf(0L) }

    onPreviewKeyEvent { keyEvent ->
        val native = keyEvent.nativeKeyEvent
        val action = native.action
        val keyCode = native.keyCode
        val repeatCount = native.repeatCount

        // Returning false leaves first presses and key-ups to the default focus handling.
        if (action != KeyEvent.ACTION_DOWN || repeatCount <= 0) {
            return@onPreviewKeyEvent false
        }

        val isVertical = keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
        val isHorizontal = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        if (!isVertical && !isHorizontal) {
            return@onPreviewKeyEvent false
        }

        val gateMs = when {
            isVertical -> verticalGateMs
            // Checked after the vertical case, so the fast flag only shortens horizontal repeats.
            fastHorizontalNavigation -> 48L
            else -> horizontalGateMs
        }
        val now = SystemClock.uptimeMillis()
        val elapsed = now - lastMoveTime[0]
        // With an 80 ms gate, repeats at 1000, 1050 and 1090 ms move, are dropped (50 < 80), then
        // move (90 ms elapsed).
        if (elapsed < gateMs) {
            // Consume repeats that arrive inside the gate
            return@onPreviewKeyEvent true
        }

        lastMoveTime[0] = now
        
        // Move focus manually for a repeat that passed the gate
        val direction = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> FocusDirection.Up
            KeyEvent.KEYCODE_DPAD_DOWN -> FocusDirection.Down
            KeyEvent.KEYCODE_DPAD_LEFT -> FocusDirection.Left
            KeyEvent.KEYCODE_DPAD_RIGHT -> FocusDirection.Right
            else -> null
        }
        
        if (direction != null) {
            focusManager.moveFocus(direction)
        }

        // Consuming the event stops the default handling from moving focus a second time.
        true
    }
}
