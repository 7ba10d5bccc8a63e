/*
 * Handles a pending reset of the upcoming row by scrolling it to its first item and trying to
 * focus it.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester

internal suspend fun scrollUpcomingToStart(
    pendingScrollToStart: MutableIntState,
    listState: LazyListState,
    rowFocusRequester: FocusRequester
) {
    if (pendingScrollToStart.intValue <= 0) return
    listState.scrollToItem(0, 0)
    runCatching { rowFocusRequester.requestFocus() }
    // The counter is cleared only after scrolling, so a cancelled scroll leaves the reset pending.
    pendingScrollToStart.intValue = 0
}
