/*
 * Key handler that moves focus from an input down to a done button when the down arrow is pressed.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class AddPlaylistKeyListener(
    private val boxScope: BoxScope,
    private val doneButton: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
            runCatching { doneButton.requestFocus() }
            // The press counts as consumed even if the focus request failed, so it is not passed
            // on.
            return true
        }
        // Key-up events and all other keys return false and pass through.
        return false
    }
}
