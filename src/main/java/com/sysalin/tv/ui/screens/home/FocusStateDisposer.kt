/*
 * Captures the home screen's focus and scroll position when a Compose disposable effect ends, and
 * hands it to a save callback. dispose reads the latest row list, each row's focused index and
 * each row's lazy list state. It builds per-row maps of focused item keys, item positions and
 * scroll anchors. It then calls onSaveFocusState once, together with the vertical list's scroll
 * position.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.sysalin.tv.ui.util.StableMap

internal class FocusStateDisposer(
    private val latestActiveRowHolder: State<HeroCarouselRow?>,
    private val activeItemIndex: MutableIntState,
    private val onSaveFocusState: (Int, Int, String?, Map<String, String>, Map<String, Int>, Map<String, String?>, Int, Int) -> Unit,
    private val latestRowIndexByKey: State<StableMap<String, Int>>,
    private val latestCarouselRows: State<List<HeroCarouselRow>>,
    private val focusedItemByRow: SnapshotStateMap<String, Int>,
    private val rowListStates: SnapshotStateMap<String, LazyListState>,
    private val latestSavedScrollAnchors: State<Map<String, String?>>,
    private val latestVerticalRowListState: State<LazyListState>
) : DisposableEffectResult {
    override fun dispose() {
        // Nothing is saved when no row is active.
        val activeRowKey = latestActiveRowHolder.value?.key ?: return
        // The row index is -1 when the active key is missing from the index map.
        val activeRow = latestRowIndexByKey.value.map[activeRowKey] ?: -1
        val activeItemIdx = activeItemIndex.intValue
        val carouselRows = latestCarouselRows.value
        val catalogRowScrollStates = carouselRows.associate { row ->
            val index = focusedItemByRow[row.key] ?: 0
            // A row with no recorded focus uses item 0; an index past the row's items yields an
            // empty key.
            row.key to (row.items.list.getOrNull(index)?.key ?: "")
        }
        val catalogItemPositions = carouselRows.associate { row ->
            val lazyState = rowListStates[row.key]
            // The row's first visible index is preferred, then its focused index, then 0.
            row.key to (lazyState?.firstVisibleItemIndex ?: focusedItemByRow[row.key] ?: 0)
        }
        val rowKeysSet = carouselRows.map { it.key }.toSet()
        // Saved anchors for rows that are no longer present are dropped.
        val filteredAnchors = latestSavedScrollAnchors.value.filterKeys { it in rowKeysSet }
        // Anchor each row to the key of its first visible item, falling back to the item at that index
        val newAnchors = carouselRows.mapNotNull { row ->
            val lazyState = rowListStates[row.key] ?: return@mapNotNull null
            val topItemKey = lazyState.layoutInfo.visibleItemsInfo
                .firstOrNull { it.index == lazyState.firstVisibleItemIndex }
                ?.key as? String
            // The visible item's key is used only if it still belongs to this row's items.
            if (topItemKey != null && row.items.list.any { it.key == topItemKey }) {
                row.key to topItemKey
            } else {
                // A row whose first visible index is past its items gets no new anchor, so any
                // earlier anchor for it is kept.
                val fallbackItem = row.items.list.getOrNull(lazyState.firstVisibleItemIndex)
                    ?: return@mapNotNull null
                row.key to fallbackItem.key
            }
        }
        // On the right side of plus, a fresh anchor replaces a saved one with the same row key.
        val mergedAnchors: Map<String, String?> = filteredAnchors + newAnchors.toMap()
        val vState = latestVerticalRowListState.value
        // The arguments are positional, so their order must match the callback's parameter order.
        onSaveFocusState(
            vState.firstVisibleItemIndex,
            vState.firstVisibleItemScrollOffset,
            activeRowKey,
            catalogRowScrollStates,
            catalogItemPositions,
            mergedAnchors,
            activeRow,
            activeItemIdx
        )
    }
}
