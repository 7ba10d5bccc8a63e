/*
 * Requests lazy loading for catalog rows in and just past the visible list range, after a short
 * pause, using rows and the callback read from Compose State.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.State
import com.sysalin.tv.domain.model.legacyKey
import kotlinx.coroutines.delay

internal suspend fun prefetchLazyCatalogRows(
    range: Pair<Int, Int>,
    latestVisibleHomeRows: State<List<HomeRow>>,
    uiState: HomeUiState,
    prefetchAhead: Int,
    latestOnRequestLazyCatalogLoad: State<(String) -> Unit>
) {
    val (first, last) = range
    // A negative last index means no item is visible yet, so nothing is requested.
    if (last < 0) return

    // Rows and the callback are read only after this 240 ms pause, so changes made during it are
    // used.
    delay(240L)

    val rows = latestVisibleHomeRows.value
    // Hero and continue-watching sections sit before the catalog rows in the list
    val headerCount =
        (if (uiState.heroSectionEnabled && uiState.heroItems.isNotEmpty()) 1 else 0) +
            (if (uiState.continueWatchingEnabled && uiState.continueWatchingItems.isNotEmpty()) 1 else 0)
    val lastPrefetch = last + prefetchAhead
    for (itemIndex in first.coerceAtLeast(0)..lastPrefetch) {
        // Example: with hero and continue-watching both shown, list item 5 maps to catalog row 3.
        // Header items and indices past the list are skipped.
        val catalogIndex = itemIndex - headerCount
        val row = rows.getOrNull(catalogIndex) as? HomeRow.Catalog ?: continue
        val catalogRow = row.row
        if (!catalogRow.isLoading) continue
        // A request is sent only for rows that are still loading and whose first item is a
        // placeholder.
        val isPlaceholder = catalogRow.items.firstOrNull()
            ?.id
            ?.startsWith("__placeholder_") == true
        if (isPlaceholder) {
            latestOnRequestLazyCatalogLoad.value.invoke(catalogRow.legacyKey())
        }
    }
}
