package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester

// When a scroll to start is pending, move the upcoming row back to its first
// item, try to focus the row and then clear the pending flag.
internal suspend fun scrollUpcomingRowToStart(
    pendingScrollToStart: MutableIntState,
    listState: LazyListState,
    rowFocusRequester: FocusRequester
) {
    // A value of zero or below means no scroll is pending, so the row keeps its position.
    if (pendingScrollToStart.intValue <= 0) return
    listState.scrollToItem(index = 0, scrollOffset = 0)
    // requestFocus throws when the requester is not attached; catching it lets the flag still
    // reset.
    runCatching { rowFocusRequester.requestFocus() }
    pendingScrollToStart.intValue = 0
}
