package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * Focuses the chip whose index is in focusedChipIndex when the frame resumes, not when this was
 * launched.
 */
internal suspend fun addonFilterChipFocusEffect(
    chipListState: LazyListState,
    focusRequesters: List<FocusRequester>,
    focusedChipIndex: MutableState<Int>,
) {
    // Wait one frame so the chips are laid out before requesting focus.
    withFrameNanos { }
    chipListState.focusChip(
        focusedChipIndex.value,
        focusRequesters,
    )
}
