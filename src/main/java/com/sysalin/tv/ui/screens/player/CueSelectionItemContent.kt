/*
 * Renders one row of a lazy cue list by index, from a fixed cue list and a selection callback. The
 * index must be within items, or the lookup throws.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

class CueSelectionItemContent(
    private val items: List<SubtitleSyncCue>,
    private val nearestCueIndex: Int,
    private val nearestCueFocusRequester: FocusRequester?,
    private val onCueSelected: (SubtitleSyncCue) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val cue = items[index]
        val rowHeight = CUE_ROW_HEIGHT
        // Only the row nearest to the current playback position receives the focus requester
        val focusRequester = if (index == nearestCueIndex) nearestCueFocusRequester else null
        // Keying on both the callback and the cue keeps one lambda across recompositions until
        // either changes, so CueRow gets a stable onSelected.
        val onSelected = remember(onCueSelected, cue) {
            { onCueSelected(cue) }
        }
        CueRow(
            cue = cue,
            height = rowHeight,
            focusRequester = focusRequester,
            onSelected = onSelected
        )
    }
}
