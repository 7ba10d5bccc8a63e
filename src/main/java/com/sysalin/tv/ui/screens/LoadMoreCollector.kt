/*
 * Receives pairs of last-visible index and total item count from a grid scroll flow and asks for
 * the next catalog page near the end. It acts only when the row reports more data and is not
 * already loading. A server catalog view model takes the request first; otherwise the request goes
 * as an event to the search or home view model, depending on the mode.
 */
package com.sysalin.tv.ui.screens

import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.ui.screens.home.HomeEvent
import com.sysalin.tv.ui.screens.home.HomeViewModel
import com.sysalin.tv.ui.screens.search.SearchEvent
import com.sysalin.tv.ui.screens.search.SearchViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val catalogRow: CatalogRow?,
    private val serverCatalog: ServerCatalogViewModel?,
    private val isSearchMode: Boolean,
    private val searchViewModel: SearchViewModel,
    private val viewModel: HomeViewModel
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisible, totalItems) = value
        // Request the next page once the last visible item is within 10 items of the end.
        val threshold = totalItems - 10
        // An empty grid never loads. For example, with 50 items the threshold is 40, so
        // lastVisible 39 returns and lastVisible 40 goes on.
        if (totalItems <= 0 || lastVisible < threshold) return
        // A null row does nothing, and the isLoading check stops repeated emissions from
        // requesting the same page twice.
        if (catalogRow?.hasMore == true && !catalogRow.isLoading) {
            // When a server catalog is present, the search or home events are never sent.
            if (serverCatalog != null) {
                serverCatalog.loadMore()
                return
            }
            if (isSearchMode) {
                searchViewModel.onEvent(
                    SearchEvent.LoadMoreCatalog(catalogRow.catalogId, catalogRow.addonId, catalogRow.apiType)
                )
            } else {
                viewModel.onEvent(
                    HomeEvent.OnLoadMoreCatalog(catalogRow.catalogId, catalogRow.addonId, catalogRow.apiType)
                )
            }
        }
    }
}
