/*
 * Wraps a callback as a key-event handler that returns whether the event was consumed.
 */
package com.sysalin.tv.kinohub

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class UpToTabsKeyHandler(private val upToTabs: () -> Unit) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean = onKeyEvent(event)

    private fun onKeyEvent(it: KeyEvent): Boolean {
        // DPAD up moves focus to the tabs and consumes the event.
        return if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionUp) {
            upToTabs()
            true
        } else false
    }
}
