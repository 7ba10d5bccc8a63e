/*
 * Tracks idleness and ambient-screen visibility as state flows: each interaction stamps the
 * current uptime, and show and dismiss toggle visibility. Key events go through consumeKeyEvent,
 * which turns the first key press while showing into a dismissal. It then swallows that key's
 * repeats and its release so they don't reach the screen underneath.
 */
package com.sysalin.tv.ui.screens.ambient

import android.os.SystemClock
import android.view.KeyEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AmbientIdleController {
    /**
     * Uptime pauses in deep sleep and starts at construction, so idle time counts from creation.
     */
    private val _lastInteractionAt = MutableStateFlow(SystemClock.uptimeMillis())
    val lastInteractionAt: StateFlow<Long> = _lastInteractionAt.asStateFlow()

    private val _isShowing = MutableStateFlow(false)
    val isShowing: StateFlow<Boolean> = _isShowing.asStateFlow()

    private var swallowedKeyCode: Int? = null

    fun onInteraction() {
        _lastInteractionAt.value = SystemClock.uptimeMillis()
    }

    fun show() {
        _isShowing.value = true
    }

    fun dismiss() {
        _isShowing.value = false
        onInteraction()
    }

    fun consumeKeyEvent(event: KeyEvent): Boolean {
        onInteraction()
        val keyCode = event.keyCode
        // Swallow repeats and the release of the key that dismissed the ambient screen.
        if (swallowedKeyCode != null && keyCode == swallowedKeyCode) {
            // Example: a DOWN of the centre key dismisses, so later repeats and its UP return
            // true, and the UP clears the swallowed key.
            if (event.action == KeyEvent.ACTION_UP || event.repeatCount > 0) {
                if (event.action == KeyEvent.ACTION_UP) swallowedKeyCode = null
                return true
            }
        }

        // A different key, or a fresh non-repeat DOWN, ends swallowing.
        swallowedKeyCode = null
        if (_isShowing.value && event.action == KeyEvent.ACTION_DOWN) {
            swallowedKeyCode = event.keyCode
            dismiss()
            return true
        }
        return false
    }
}
