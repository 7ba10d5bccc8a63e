/*
 * Watches (last visible index, total count) pairs and asks for more items near the row's end.
 */
package com.sysalin.tv.ui.screens.collection

import com.sysalin.tv.domain.model.CatalogRow
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val catalogRow: CatalogRow?,
    private val onLoadMore: () -> Unit
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val lastVisibleItem = value.first
        val totalItems = value.second
        // With 50 items, index 40 or above triggers; an empty list never does.
        if (totalItems > 0 && lastVisibleItem >= totalItems - 10) {
            val row = catalogRow
            // A null row, a row with no more items, or one already loading makes no request.
            if (row != null && row.hasMore && !row.isLoading) {
                onLoadMore()
            }
        }
    }
}
