/*
 * Applies the results of loading another page of one catalog row during a search. Successful pages
 * are merged into the row stored under the key and a row refresh is scheduled, errors clear that
 * row's loading state, and loading notices are ignored.
 */
package com.sysalin.tv.ui.screens.search

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.mergeCatalogPage
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCatalogCollector(
    private val viewModel: SearchViewModel,
    private val generation: Long,
    private val query: String,
    private val key: String
) : FlowCollector<NetworkResult<CatalogRow>> {
    override suspend fun emit(result: NetworkResult<CatalogRow>) {
        when (result) {
            is NetworkResult.Success -> {
                if (!viewModel.isCurrentSearch(generation, query)) return
                // A row no longer in the map is not recreated, so the page is discarded.
                val existing = viewModel.catalogsMap[key] ?: return
                viewModel.catalogsMap[key] = mergeCatalogPage(existing, result.data)
                viewModel.scheduleCatalogRowsUpdate()
            }
            is NetworkResult.Error -> {
                viewModel.clearRowLoading(key, generation, query)
            }
            NetworkResult.Loading -> Unit
        }
    }
}
