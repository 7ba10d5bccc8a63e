/*
 * Moves focus from the first stream card to the filter chip that matches the current addon filter.
 * With no filter the target is chip 1. Otherwise it is the filter's position in orderedAddonNames
 * plus 2, so the first addon maps to chip 2. A name missing from the list gives indexOf -1, which
 * also lands on chip 1.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class EpisodeStreamsViewChipFocus(
    private val uiState: PlayerUiState,
    private val orderedAddonNames: List<String>,
    private val chipFocusRequesters: List<FocusRequester>,
    private val scope: CoroutineScope,
    private val userMovedFromFirstResult: MutableState<Boolean>,
    private val focusJob: MutableState<Job?>,
    private val chipListState: LazyListState
) : () -> Unit {
    override fun invoke() {
        val chipIndex = if (uiState.episodeSelectedAddonFilter == null) {
            1
        } else {
            orderedAddonNames.indexOf(uiState.episodeSelectedAddonFilter) + 2
        }
        requestChipFocus(
            chipFocusRequesters = chipFocusRequesters,
            scope = scope,
            userMovedFromFirstResult = userMovedFromFirstResult,
            focusJob = focusJob,
            chipListState = chipListState,
            chipIndex = chipIndex
        )
    }
}
