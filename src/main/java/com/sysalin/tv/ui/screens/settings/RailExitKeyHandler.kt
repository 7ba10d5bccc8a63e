/*
 * Handles the key toward the sidebar (Left, or Right in RTL). It first tries normal focus movement
 * in that direction. Only when that fails does it send focus to the rail category given at
 * construction.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class RailExitKeyHandler(
    private val isRtl: Boolean,
    private val focusManager: FocusManager,
    private val focusRailCategory: (SettingsCategory) -> Unit,
    private val railFocusCategory: SettingsCategory,
    private val allowDetailAutofocus: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val moveToSidebarKey = if (isRtl) Key.DirectionRight else Key.DirectionLeft
        if (event.type != KeyEventType.KeyDown || event.key != moveToSidebarKey) {
            // Key-ups and other keys pass on unconsumed.
            return false
        }
        // Falls back to the rail only when no focusable target lies in that direction
        val direction = if (isRtl) FocusDirection.Right else FocusDirection.Left
        if (!focusManager.moveFocus(direction)) {
            // Autofocus is turned off before the rail is focused. A Down press on the rail,
            // handled in RailKeyDownHandler, sets it back to true.
            allowDetailAutofocus.value = false
            focusRailCategory(railFocusCategory)
        }
        // The key is consumed whether or not focus moved.
        return true
    }
}
