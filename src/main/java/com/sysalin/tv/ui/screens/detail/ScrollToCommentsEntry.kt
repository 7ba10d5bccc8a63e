/*
 * Animates the list to the comments entry once a positive focus token is set and the section is
 * shown.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

internal suspend fun scrollToCommentsEntry(
    shouldShowCommentsSection: Boolean,
    listState: LazyListState,
    commentsItemIndex: Int,
    commentsEntryFocusTokenState: MutableIntState
) {
    // A zero or negative token means no scroll was requested.
    if (commentsEntryFocusTokenState.value <= 0 || !shouldShowCommentsSection) return
    listState.animateScrollToItem(commentsItemIndex)
}
