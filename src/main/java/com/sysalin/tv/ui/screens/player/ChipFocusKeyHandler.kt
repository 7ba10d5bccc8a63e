/*
 * On a Down press, moves focus to the chip for the current addon filter through requestChipFocus,
 * sharing the focus job, moved flag and chip list state, and consumes the event. Any other key,
 * and any action other than key-down, returns false.
 */
package com.sysalin.tv.ui.screens.player

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private class ChipFocusKeyHandler(
    private val uiState: PlayerUiState,
    private val orderedAddonNames: List<String>,
    private val chipFocusRequesters: List<FocusRequester>,
    private val scope: CoroutineScope,
    private val userMovedFromFirstResult: MutableState<Boolean>,
    private val focusJob: MutableState<Job?>,
    private val chipListState: LazyListState
) : Function1<KeyEvent, Boolean> {

    override fun invoke(event: KeyEvent): Boolean {
        if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        if (event.key == Key.DirectionDown) {
            // A null filter gives 1, and addon i gives i + 2, so the first addon gives 2. An
            // unknown filter's indexOf of -1 gives 1, and coerceAtLeast(1) keeps the result at 1
            // or more.
            val targetIndex = uiState.sourceSelectedAddonFilter?.let { filter ->
                (orderedAddonNames.indexOf(filter) + 2).coerceAtLeast(1)
            } ?: 1
            requestChipFocus(
                chipFocusRequesters,
                scope,
                userMovedFromFirstResult,
                focusJob,
                chipListState,
                targetIndex,
            )
            return true
        }
        return false
    }
}
