/*
 * On disposal, takes a snapshot of the rows screen's focus and scroll state and passes it to one
 * save callback. It captures the focused row key, the focused item id of each row, the column's
 * first visible index and offset, each row's first visible index, and the focused row's item
 * index.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sysalin.tv.ui.screens.home.key

private class RowsContentDisposeEffect(
    private val currentFocusedRowKey: MutableState<String?>,
    private val currentSourceTabs: State<List<FolderTab>>,
    private val rowFocusedItemIndex: Map<String, Int>,
    private val columnListState: LazyListState,
    private val rowStates: Map<String, LazyListState>,
    private val onSaveFocusState: (Int, Int, String?, Map<String, String>, Map<String, Int>, Map<String, Int>, Int, Int) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        val capturedRowKey = currentFocusedRowKey.value
        // Remembers the id of the focused item in every row so focus can be restored later.
        val capturedRowFocusedItemIds = buildMap {
            currentSourceTabs.value.forEach { tab ->
                val row = tab.catalogRow ?: return@forEach
                val rKey = key(row)
                // A row with no recorded index falls back to item 0.
                val idx = rowFocusedItemIndex[rKey] ?: 0
                // An index past the row's items stores an empty id; for example, index 5 in a
                // three-item row does this.
                put(rKey, row.items.getOrNull(idx)?.id.orEmpty())
            }
        }
        val capturedColumnIndex = columnListState.firstVisibleItemIndex
        val capturedColumnOffset = columnListState.firstVisibleItemScrollOffset
        val capturedRowPositions = rowStates.mapValues { it.value.firstVisibleItemIndex }
        val capturedRowOffsets = emptyMap<String, Int>()
        val capturedHeroIndex = -1
        // A null or unknown focused row key gives index 0.
        val capturedFocusedIndex = rowFocusedItemIndex[capturedRowKey] ?: 0
        
        onSaveFocusState(
            capturedColumnIndex,
            capturedColumnOffset,
            capturedRowKey,
            capturedRowFocusedItemIds,
            capturedRowPositions,
            capturedRowOffsets,
            capturedHeroIndex,
            capturedFocusedIndex
        )
    }
}
