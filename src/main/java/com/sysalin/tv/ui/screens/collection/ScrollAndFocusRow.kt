/*
 * Resets the list to its first item (a null list state skips this), then requests focus for the
 * row's requester if one is registered.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

private suspend fun scrollAndFocusRow(
    listState: LazyListState?,
    rowFocusRequesters: Map<String, FocusRequester>,
    rowKey: String
) {
    listState?.scrollToItem(0, 0)
    val requester = rowFocusRequesters[rowKey]
    if (requester != null) {
        // Exceptions from requestFocus are caught and dropped.
        runCatching { requester.requestFocus() }
    }
}
