/*
 * When the effect is disposed, it passes the column's scroll position, the snapshot's row and
 * item, and the merged per-row scroll indices to onSaveFocusState.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult

internal class ClassicFocusStateDisposable(
    private val onSaveFocusState: (
        firstVisibleItemIndex: Int,
        firstVisibleItemScrollOffset: Int,
        focusedRowKey: String?,
        focusedItemByRow: Map<String, Int>,
        rowScrollStates: Map<String, Int>,
        rowScrollAnchors: Map<String, CatalogRowScrollAnchor>,
        focusedRowIndex: Int,
        focusedItemIndex: Int
    ) -> Unit,
    private val columnListState: LazyListState,
    private val currentFocusSnapshot: FocusSnapshot,
    private val focusState: HomeScreenFocusState,
    private val rowStates: Map<String, LazyListState>
) : DisposableEffectResult {
    override fun dispose() {
        // The focused-item-per-row map is always passed empty.
        onSaveFocusState(
            columnListState.firstVisibleItemIndex,
            columnListState.firstVisibleItemScrollOffset,
            currentFocusSnapshot.rowKey,
            emptyMap(),
            focusState.catalogRowScrollStates + rowStates.mapValues {
                // In the + merge, live rowStates entries replace stored entries with the same key.
                // For example, a stored "a" to 3 plus a live "a" to 5 saves 5.
                it.value.firstVisibleItemIndex
            },
            focusState.catalogRowScrollAnchors,
            currentFocusSnapshot.rowIndex,
            currentFocusSnapshot.itemIndex
        )
    }
}
