/*
 * Handles Down on a key-down event by sending focus to the filter chip for the current addon
 * filter. It uses the same index rule as the first card's left-key handler. Any other key, and any
 * key-up, returns false so the event goes on to other handlers.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class EpisodeStreamsViewChipKey(
    private val uiState: PlayerUiState,
    private val orderedAddonNames: List<String>,
    private val chipFocusRequesters: List<FocusRequester>,
    private val scope: CoroutineScope,
    private val userMovedFromFirstResult: MutableState<Boolean>,
    private val focusJob: MutableState<Job?>,
    private val chipListState: LazyListState
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        // The conditions short-circuit, so the chip request runs only for a Down key-down, and the
        // block's final true marks the event consumed.
        return nativeEvent.action == android.view.KeyEvent.ACTION_DOWN &&
            keyEvent.key == Key.DirectionDown &&
            run {
                // A null filter targets chip 1, and a filter at position 0 of orderedAddonNames
                // gives 0 + 2 = chip 2.
                val chipIndex = if (uiState.episodeSelectedAddonFilter == null) {
                    1
                } else {
                    (orderedAddonNames.indexOf(uiState.episodeSelectedAddonFilter) + 2)
                        .coerceAtLeast(1)
                }
                requestChipFocus(
                    chipFocusRequesters = chipFocusRequesters,
                    scope = scope,
                    userMovedFromFirstResult = userMovedFromFirstResult,
                    focusJob = focusJob,
                    chipListState = chipListState,
                    chipIndex = chipIndex
                )
                true
            }
    }
}
