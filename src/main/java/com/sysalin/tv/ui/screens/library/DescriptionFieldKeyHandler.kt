package com.sysalin.tv.ui.screens.library

import android.view.KeyEvent.ACTION_DOWN
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.SoftwareKeyboardController

// Mirror of the name field handler: on select, switch editing to the
// description field and open the keyboard.
internal class DescriptionFieldKeyHandler(
    private val keyboardController: SoftwareKeyboardController?,
    private val descriptionEditing: MutableState<Boolean>,
    private val nameEditing: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // Only the down event acts, so one press triggers one switch.
        if (nativeKeyEvent.action == ACTION_DOWN && nativeKeyEvent.keyCode.isSelectKey()) {
            descriptionEditing.value = true
            // Clearing the name flag keeps at most one field in editing state at a time.
            nameEditing.value = false
            keyboardController?.show()
        }
        return false
    }
}
