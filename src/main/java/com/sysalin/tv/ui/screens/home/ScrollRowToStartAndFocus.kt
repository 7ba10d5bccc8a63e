/*
 * Scrolls a row's list to its start if a list state is given, then focuses the row's requester if
 * its key has one.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

internal suspend fun scrollRowToStartAndFocus(
    listState: LazyListState?,
    rowFocusRequesters: Map<String, FocusRequester>,
    rowKey: String
) {
    listState?.scrollToItem(0, 0)
    rowFocusRequesters[rowKey]?.let { requester ->
        runCatching { requester.requestFocus() }
    }
}
