/*
 * Turns key events on one season tab into long-press callbacks and keeps a shared long-press flag
 * set while a press counts as long. A MENU press fires at once. Select keys go through
 * LongPressKeyTracker, and leftover key-ups clear the flag.
 */
package com.sysalin.tv.ui.screens.detail

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

import com.sysalin.tv.ui.util.LongPressKeyTracker

/**
 * Function-class key handler that translates select / MENU key events into
 * season-tab long-press callbacks.
 */
internal class SeasonTabKeyHandler(
    private val onSeasonLongPress: (Int) -> Unit,
    private val season: Int,
    private val longPressKeyTracker: LongPressKeyTracker,
    private val longPressTriggeredState: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent

        // MENU counts as a long press on its down event alone, with no hold needed.
        if (nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN &&
            nativeKeyEvent.keyCode == AndroidKeyEvent.KEYCODE_MENU
        ) {
            longPressTriggeredState.value = true
            onSeasonLongPress(season)
            return true
        }

        if (longPressKeyTracker.handle(
                nativeKeyEvent,
                ::isSelectKey,
                {
                    longPressTriggeredState.value = true
                    onSeasonLongPress(season)
                },
            )
        ) {
            // Once the tracker consumes the key-up, the flag is reset here so the next press
            // starts clean.
            if (nativeKeyEvent.action == AndroidKeyEvent.ACTION_UP) {
                longPressTriggeredState.value = false
            }
            return true
        }

        // Consumes a select or MENU key-up that the tracker did not handle while the flag is set,
        // and clears the flag.
        if (nativeKeyEvent.action == AndroidKeyEvent.ACTION_UP &&
            longPressTriggeredState.value &&
            (isSelectKey(nativeKeyEvent.keyCode) ||
                nativeKeyEvent.keyCode == AndroidKeyEvent.KEYCODE_MENU)
        ) {
            longPressTriggeredState.value = false
            return true
        }

        return false
    }
}
