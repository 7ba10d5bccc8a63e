/*
 * Filters select keys for the shuffle screen. The shared selectKeyAccepted flag records whether
 * the current press began here.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import android.view.KeyEvent as AndroidKeyEvent

internal class EpisodeShuffleSelectKeyHandler(
    private val starting: Boolean,
    private val selectKeyAccepted: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // While starting, every key event is consumed.
        if (starting) return true

        val nativeEvent = event.nativeKeyEvent
        if (listOf(
                AndroidKeyEvent.KEYCODE_DPAD_CENTER,
                AndroidKeyEvent.KEYCODE_ENTER,
                AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
            ).contains(nativeEvent.keyCode)
        ) {
            // Select keys are consumed until a fresh press starts on this screen
            if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN && nativeEvent.repeatCount == 0) {
                selectKeyAccepted.value = true
            }
            // A held repeat or a key-up with no fresh down is swallowed. An accepted key-up clears
            // the flag but is still passed on.
            if (!selectKeyAccepted.value) return true
            if (nativeEvent.action == AndroidKeyEvent.ACTION_UP) {
                selectKeyAccepted.value = false
            }
        }
        return false
    }
}
