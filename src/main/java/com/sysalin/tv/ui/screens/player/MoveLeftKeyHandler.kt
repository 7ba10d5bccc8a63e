/*
 * Key handler that calls onMoveLeft on each down event of the configured key code, including
 * auto-repeats.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.ui.input.key.KeyEvent

internal class MoveLeftKeyHandler(
    private val moveLeftKey: Int,
    private val onMoveLeft: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.nativeKeyEvent.keyCode != moveLeftKey) {
            return false
        }
        return when (keyEvent.nativeKeyEvent.action) {
            android.view.KeyEvent.ACTION_DOWN -> {
                onMoveLeft()
                true
            }

            // The matching up event is also consumed, so other handlers do not see half of a
            // handled press.
            android.view.KeyEvent.ACTION_UP -> true
            else -> false
        }
    }
}
