package com.sysalin.tv.ui.screens.library

import android.view.KeyEvent.ACTION_DOWN
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.SoftwareKeyboardController

// On a select key press, switch editing to the name field and open the
// keyboard. The event is never consumed, so other keys keep their default
// handling.
internal class NameFieldKeyHandler(
    private val keyboardController: SoftwareKeyboardController?,
    private val nameEditing: MutableState<Boolean>,
    private val descriptionEditing: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // Only the down event acts, so the up event of the same press does not repeat the switch
        // or reopen the keyboard.
        if (nativeKeyEvent.action == ACTION_DOWN && nativeKeyEvent.keyCode.isSelectKey()) {
            nameEditing.value = true
            // Clearing the other flag keeps at most one field in editing state.
            descriptionEditing.value = false
            keyboardController?.show()
        }
        return false
    }
}
