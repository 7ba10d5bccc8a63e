/*
 * Key handler for the search text field: Down moves to results, the clear-history key jumps to
 * that button, and Enter submits.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.sysalin.tv.ui.util.RtlKeyUtils

class SearchInputFieldKeyHandler(
    private val onSubmit: () -> Unit,
    private val canMoveToResults: Boolean,
    private val keyboardController: SoftwareKeyboardController?,
    private val onMoveToResults: () -> Unit,
    private val isRtl: Boolean,
    private val clearHistoryFocusRequester: FocusRequester?,
    private val thisRow: RowScope
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val nativeKey = event.nativeKeyEvent
        // Each handled branch returns true for both down and up events but acts only on down, so
        // one press fires one action and its release is not passed on.
        return when (nativeKey.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                // When results can't be entered, false lets Down fall through to normal focus
                // handling.
                if (canMoveToResults) {
                    if (nativeKey.action == android.view.KeyEvent.ACTION_DOWN) {
                        keyboardController?.hide()
                        onMoveToResults()
                    }
                    true
                } else {
                    false
                }
            }

            // D-pad shortcut to the clear-history button; direction depends on layout direction
            RtlKeyUtils.getClearHistoryDpadKey(isRtl) -> {
                // Without a requester the key is not consumed.
                if (clearHistoryFocusRequester != null) {
                    if (nativeKey.action == android.view.KeyEvent.ACTION_DOWN) {
                        keyboardController?.hide()
                        // A failed focus request is ignored, and the keyboard is already hidden
                        // either way.
                        runCatching { clearHistoryFocusRequester?.requestFocus() }
                    }
                    true
                } else {
                    false
                }
            }

            // Enter is consumed unconditionally, unlike the other branches, which depend on a flag
            // or a requester.
            android.view.KeyEvent.KEYCODE_ENTER,
            android.view.KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                if (nativeKey.action == android.view.KeyEvent.ACTION_DOWN) {
                    onSubmit()
                }
                true
            }

            else -> false
        }
    }
}
