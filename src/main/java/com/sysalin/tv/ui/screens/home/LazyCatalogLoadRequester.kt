/*
 * After a short delay, asks for catalog loads for rows in the visible range plus a prefetch margin
 * that are still loading and whose first item has a placeholder image. Rows missing an addon id,
 * type or catalog id are skipped.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.State
import com.sysalin.tv.domain.model.catalogRowLegacyKey
import com.sysalin.tv.domain.model.isPlaceholder
import com.sysalin.tv.ui.util.StableList
import kotlinx.coroutines.delay

internal suspend fun requestLazyCatalogLoads(
    pair: Pair<Int, Int>,
    latestCarouselRowsForLazy: State<StableList<HeroCarouselRow>>,
    prefetchAheadForLazy: Int,
    latestOnRequestLazyCatalogLoad: State<(String) -> Unit>
) {
    val first = pair.first
    val last = pair.second
    // A negative last index means nothing is visible, so no request is made.
    if (last < 0) return
    delay(240L)
    val rows = latestCarouselRowsForLazy.value
    val start = first.coerceAtLeast(0)
    // Example: first 2, last 5 and prefetch 3 scan indices 2 to 8, and getOrNull skips indices
    // past the list.
    val end = last + prefetchAheadForLazy
    for (index in start..end) {
        val row = rows.list.getOrNull(index) ?: continue
        if (!row.isLoading) continue
        val firstItem = row.items.list.firstOrNull()
        if (!isPlaceholder(firstItem?.imageUrl)) continue
        val addonId = row.addonId ?: continue
        val type = row.apiType ?: continue
        val catalogId = row.catalogId ?: continue
        val rowKey = catalogRowLegacyKey(addonId, type, catalogId)
        latestOnRequestLazyCatalogLoad.value(rowKey)
    }
}
