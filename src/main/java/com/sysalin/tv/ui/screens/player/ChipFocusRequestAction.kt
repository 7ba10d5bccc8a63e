/*
 * Moves focus to the chip for the current addon filter by turning the filter into an index and
 * passing it to requestChipFocus with the shared focus state.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private class ChipFocusRequestAction(
    private val uiState: PlayerUiState,
    private val orderedAddonNames: List<String>,
    private val chipFocusRequesters: List<FocusRequester>,
    private val scope: CoroutineScope,
    private val userMovedFromFirstResult: MutableState<Boolean>,
    private val focusJob: MutableState<Job?>,
    private val chipListState: LazyListState
) : () -> Unit {

    override fun invoke() {
        // The second addon (indexOf 1) gives 3; a filter not in orderedAddonNames gives -1 + 2 =
        // 1, the same as no filter.
        val targetIndex = if (uiState.sourceSelectedAddonFilter == null) {
            1
        } else {
            orderedAddonNames.indexOf(uiState.sourceSelectedAddonFilter) + 2
        }
        requestChipFocus(
            chipFocusRequesters,
            scope,
            userMovedFromFirstResult,
            focusJob,
            chipListState,
            targetIndex,
        )
    }
}
