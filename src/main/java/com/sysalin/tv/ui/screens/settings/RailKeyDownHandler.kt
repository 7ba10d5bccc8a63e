/*
 * Watches key events on the rail and never consumes them. Every directional key-down drops any
 * pending rail focus restore. Down also selects the focused tab and turns detail autofocus back
 * on.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.Job

internal class RailKeyDownHandler(
    private val selectFocusedTab: (SettingsCategory) -> Unit,
    private val railFocusAttempt: MutableLongState,
    private val railFocusJob: MutableState<Job?>,
    private val railRestoringCategory: MutableState<SettingsCategory?>,
    private val focusedTabCategory: MutableState<SettingsCategory?>,
    private val allowDetailAutofocus: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Any directional key press cancels a pending rail focus restore
        if (event.type == KeyEventType.KeyDown && event.key.isDirection) {
            // This is the same reset as in DetailKeyHandler: the counter is bumped, the job is
            // cancelled and cleared, and the restoring category is cleared.
            railFocusAttempt.longValue = railFocusAttempt.longValue + 1L
            railFocusJob.value?.cancel()
            railFocusJob.value = null
            railRestoringCategory.value = null
        }
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
            focusedTabCategory.value?.let { category ->
                selectFocusedTab(category)
            }
            // This is set even when no tab is focused, which undoes the false that
            // RailExitKeyHandler sets.
            allowDetailAutofocus.value = true
        }
        // Returning false leaves the event unconsumed, so other handlers still receive the same
        // key.
        return false
    }
}
