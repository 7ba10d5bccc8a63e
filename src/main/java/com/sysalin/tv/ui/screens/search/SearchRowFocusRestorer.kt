/*
 * Returns focus to a search row: after two frames it scrolls that row to its start and focuses its
 * entry requester.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

suspend fun searchRowFocusRestorer(
    searchRowStates: Map<String, LazyListState>,
    focusedRowKey: String,
    searchRowEntryFocusRequesters: Map<String, FocusRequester>
) {
    repeat(2) { withFrameNanos { } }

    // A key missing from either map skips that step without error.
    searchRowStates[focusedRowKey]?.scrollToItem(0)
    searchRowEntryFocusRequesters[focusedRowKey]?.let { requester ->
        runCatching { requester.requestFocus() }
    }
}
