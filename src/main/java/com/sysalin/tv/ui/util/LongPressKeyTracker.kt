package com.sysalin.tv.ui.util

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.KeyEvent

/** What a key event means to a [LongPressKeyTracker]. */
enum class LongPressKeyAction {
    /** Nothing to do. */
    None,

    /** The select key has been held long enough: fire the long press (once per hold). */
    Trigger,
}

/**
 * Tells a held select key (D-pad centre, Enter) from a tap: the key-down's repeats (or its held
 * time) past [longPressMs] make one long press per hold.
 */
class LongPressKeyTracker(private val longPressMs: Long = DEFAULT_LONG_PRESS_MS) {
    private var downAt: Long = -1L
    private var triggered = false

    /** Feeds a select-key event; [LongPressKeyAction.Trigger] once per hold. */
    fun update(event: KeyEvent): LongPressKeyAction {
        val native = event.nativeKeyEvent
        if (!isLongPressSelectKey(native.keyCode)) return LongPressKeyAction.None
        return if (track(native)) LongPressKeyAction.Trigger else LongPressKeyAction.None
    }

    /**
     * Feeds a native event: for a key [isSelect] accepts, calls [onLongPress] once per hold. True
     * while this hold has fired, so its repeats and release can be consumed.
     */
    fun handle(event: AndroidKeyEvent, isSelect: (Int) -> Boolean, onLongPress: () -> Unit): Boolean {
        if (!isSelect(event.keyCode)) return false
        if (track(event)) onLongPress()
        val fired = triggered
        if (event.action == AndroidKeyEvent.ACTION_UP) triggered = false
        return fired
    }

    /** True exactly when this event turns the hold into a long press. */
    private fun track(event: AndroidKeyEvent): Boolean = when (event.action) {
        AndroidKeyEvent.ACTION_DOWN -> {
            if (event.repeatCount == 0) {
                downAt = event.eventTime
                triggered = false
            }
            val held = downAt >= 0 && event.eventTime - downAt >= longPressMs
            if (!triggered && (event.isLongPress || held)) {
                triggered = true
                true
            } else {
                false
            }
        }
        AndroidKeyEvent.ACTION_UP -> {
            downAt = -1L
            false
        }
        else -> false
    }

    companion object {
        const val DEFAULT_LONG_PRESS_MS = 500L
    }
}

private fun isLongPressSelectKey(keyCode: Int): Boolean =
    keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||
        keyCode == AndroidKeyEvent.KEYCODE_ENTER ||
        keyCode == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER

@Composable
fun rememberLongPressKeyTracker(): LongPressKeyTracker = remember { LongPressKeyTracker() }
