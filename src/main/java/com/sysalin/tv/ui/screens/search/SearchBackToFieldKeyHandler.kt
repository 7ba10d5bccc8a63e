/*
 * Clears the shared back-to-field latch on the down press of any key in NAVIGATION_KEYS, and
 * always returns false, so every key still reaches the normal handlers.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

class SearchBackToFieldKeyHandler(
    private val backToFieldLatched: MutableState<Boolean>
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val nativeKey = event.nativeKeyEvent
        if (nativeKey.action == android.view.KeyEvent.ACTION_DOWN) {
            if (NAVIGATION_KEYS.contains(nativeKey.keyCode)) {
                backToFieldLatched.value = false
            }
        }
        return false
    }
}
