/*
 * Clamps the active row's stored focus index into its item range, then mirrors the result into the
 * focus holder and activeItemIndex.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal fun syncActiveHeroItemIndex(
    activeRow: HeroCarouselRow?,
    focusedItemByRow: SnapshotStateMap<String, Int>,
    focusHolder: FocusHolder,
    activeItemIndex: MutableIntState,
) {
    val row = activeRow ?: return
    // A missing entry means 0. An empty row clamps to 0, so a stored 5 becomes 0.
    val resolvedIndex = (focusedItemByRow[row.key] ?: 0).coerceIn(0, (row.items.size - 1).coerceAtLeast(0))
    if (focusHolder.activeItemIndex != resolvedIndex) {
        focusHolder.activeItemIndex = resolvedIndex
        activeItemIndex.intValue = resolvedIndex
    }
    focusedItemByRow[row.key] = resolvedIndex
}
