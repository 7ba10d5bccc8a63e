package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow

// Lazy key for preview row items, in the form "$id|$name|$index".
fun previewRowLazyKey(index: Int, id: String, name: String): String = "$id|$name|$index"

// Remembers the item ID whose keyed row is currently at firstVisibleItemIndex and,
// when the row is composed again, scrolls that item back to the front. Keying by ID
// (not bare position) keeps a row from snapping to a stale index if its list changes.
// Returns the anchor ID if it is still part of itemIds, otherwise null.
@Composable
fun keepDetailRowWindow(
    state: LazyListState,
    itemIds: List<String>,
    lazyKeyAt: (Int) -> Any?,
    resetKey: String? = null,
): String? {
    // Saveable and keyed by resetKey, so the anchor survives recreation but starts as null for a
    // new key.
    val anchorId = rememberSaveable(resetKey) { mutableStateOf<String?>(null) }

    // Clear stale state (including any pending restore) when resetKey changes.
    val lastResetKey = rememberSaveable { mutableStateOf(resetKey) }
    // Not saved, so after recreation the first pass restores the saved anchor again.
    val lastItemIds = remember { mutableStateOf<List<String>?>(null) }
    val pendingScroll = remember { mutableStateOf(false) }
    // Runs during composition, before the anchor is read below, so this same pass already sees the
    // cleared state.
    if (lastResetKey.value != resetKey) {
        lastResetKey.value = resetKey
        anchorId.value = null
        lastItemIds.value = null
        pendingScroll.value = false
    }

    // The long-running flow reads the latest list and key function without restarting the effect.
    val currentIds by rememberUpdatedState(itemIds)
    val currentLazyKeyAt by rememberUpdatedState(lazyKeyAt)

    LaunchedEffect(state) {
        snapshotFlow {
            val ids = currentIds
            val index = state.firstVisibleItemIndex
            val visibleKey = state.layoutInfo.visibleItemsInfo
                .firstOrNull { it.index == index }?.key
            when {
                // A null result never overwrites the anchor, so an out-of-range index keeps the
                // previous anchor.
                index < 0 || index >= ids.size -> null
                // Only record an anchor whose lazy key matches the item
                // rendered at that index.
                visibleKey != null && visibleKey == currentLazyKeyAt(index) -> ids[index]
                else -> null
            }
        }.collect { id -> if (id != null && anchorId.value != id) anchorId.value = id }
    }

    val anchor = anchorId.value
    val hasPendingScroll = pendingScroll.value
    val anchorIndex = anchor?.let { itemIds.indexOf(it) }?.takeIf { it >= 0 }
    if (itemIds.isNotEmpty()) {
        val firstVisibleIndex = state.firstVisibleItemIndex
        val justExpandedList = hasPendingScroll && lastItemIds.value != itemIds
        // After the first pass, restore again only when the item list changes.
        if (!hasPendingScroll || justExpandedList) {
            if (hasPendingScroll || anchor != null) {
                // No scroll is requested when the anchor is already first.
                if (anchorIndex != null && anchorIndex != firstVisibleIndex) {
                    state.requestScrollToItem(anchorIndex)
                } else if (anchorIndex == null) {
                    // Drop an anchor that is no longer in the list.
                    anchorId.value = null
                }
            }
            // Set even with no anchor, so later passes restore only when the item list changes.
            pendingScroll.value = true
            lastItemIds.value = itemIds
        }
    }

    // Null when there is no anchor or it is not in itemIds.
    return anchorIndex?.let { anchor }
}
