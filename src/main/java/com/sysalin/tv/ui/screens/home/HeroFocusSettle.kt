/*
 * Waits for hero focus to settle, then shows the focused item's preview. It returns early while
 * the vertical list scrolls, after a navigation inside the delay window, or when the focused
 * item's key no longer equals activeHeroItemKey.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

suspend fun heroFocusSettle(
    verticalRowListState: LazyListState,
    activeHeroItemKey: String?,
    heroFocusSettleDelayMs: MutableLongState,
    lastHeroNavigationAtMs: MutableLongState,
    heroItem: MutableState<HeroPreview?>,
    latestHeroRow: State<HeroCarouselRow?>,
    latestHeroIndex: State<Int>
) {
    if (verticalRowListState.isScrollInProgress) return
    val activeKey = activeHeroItemKey ?: return
    // For example, with 300 ms, a navigation 100 ms before the check gives 100 < 300, and the
    // update is skipped.
    val delayMs = heroFocusSettleDelayMs.longValue
    delay(delayMs)
    // This is checked again because scrolling may start during the delay.
    if (verticalRowListState.isScrollInProgress) return
    // Skip while the user is still navigating within the settle window
    if (System.currentTimeMillis() - lastHeroNavigationAtMs.longValue < delayMs) return
    val row = latestHeroRow.value ?: return
    // An out-of-range hero index falls back to the row's first item.
    val currentKey = row.items.getOrNull(latestHeroIndex.value)?.key ?: row.items.firstOrNull()?.key
    if (currentKey != activeKey) return
    val previewAtSettle = row.items.getOrNull(latestHeroIndex.value)?.heroPreview
        ?: row.items.firstOrNull()?.heroPreview
    // Only a non-null preview that differs from the current one is written.
    if (previewAtSettle != null && heroItem.value != previewAtSettle) {
        heroItem.value = previewAtSettle
    }
}
