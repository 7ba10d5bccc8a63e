/*
 * Fetches one addon catalog's search results and turns their item names into ranked search
 * suggestions. Names are stored per catalog index in a map shared across catalogs, and each change
 * re-merges every catalog's names and re-ranks them before updating the UI state.
 */
package com.sysalin.tv.ui.screens.search

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.CatalogDescriptor
import com.sysalin.tv.domain.model.CatalogRow
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.update

internal suspend fun SearchViewModel.loadCatalogSuggestions(
    addon: Addon,
    catalog: CatalogDescriptor,
    query: String,
    namesByCatalog: ConcurrentHashMap<Int, List<String>>,
    catalogIndex: Int,
    searchTargets: List<Pair<Addon, CatalogDescriptor>>,
    queryLower: String
) {
    try {
        catalogRepository.getCatalog(
            addonBaseUrl = addon.baseUrl,
            addonId = addon.id,
            addonName = addon.displayName,
            catalogId = catalog.id,
            catalogName = catalog.name,
            type = catalog.apiType,
            skip = 0,
            limit = 100,
            extraArgs = mapOf("search" to query),
            supportsSkip = false,
            feedRequestScreen = CustomPosterScreen.SEARCH
        ).collect { result ->
            if (result is NetworkResult.Success && _uiState.value.query.trim() == query) {
                // Reached only while the trimmed UI query still equals this request's query, so
                // results for an older query are dropped.
                val newItems = result.data.items.map { it.name }
                // put returns the previous list, so a repeated identical result skips re-ranking.
                val changed = namesByCatalog.put(catalogIndex, newItems) != newItems
                if (changed) {
                    val merged = mergedCatalogNames(namesByCatalog, searchTargets.size)
                    val ranked = rankedSuggestions(merged, queryLower)
                    // An empty ranking leaves the earlier suggestions in place.
                    if (ranked.isNotEmpty()) {
                        _uiState.update { it.copy(suggestions = ranked) }
                    }
                }
            }
        }
    } catch (e: CancellationException) {
        // Cancellation propagates, while any other failure just leaves this catalog without
        // suggestions.
        throw e
    } catch (_: Exception) {
        // Swallow errors for suggestions
    }
}
