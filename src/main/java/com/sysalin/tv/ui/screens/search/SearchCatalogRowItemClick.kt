/*
 * Handles a click on a search catalog row item. It records the row as last focused, saves it for
 * the return from detail, and sets the hero backdrop before it navigates.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.runtime.MutableState
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.screens.home.HeroBackdropState

class SearchCatalogRowItemClick(
    private val catalogKey: String,
    private val saveSearchFocusForDetail: (String) -> Unit,
    private val catalogRow: CatalogRow,
    private val viewModel: SearchViewModel,
    private val onNavigateToDetail: (String, String, String) -> Unit,
    private val lastFocusedRowKey: MutableState<String?>
) : (String, String, String) -> Unit {

    override operator fun invoke(id: String, type: String, addonBaseUrl: String) {
        lastFocusedRowKey.value = catalogKey
        saveSearchFocusForDetail(catalogKey)
        val preview: MetaPreview? = catalogRow.items.find { it.id == id }
        val cachedBackdrop = viewModel.getCachedBackdrop(id, type)
        // The view model's cached backdrop wins over the preview's URL. If the id is not in the
        // row and nothing is cached, null is passed.
        HeroBackdropState.update(cachedBackdrop ?: preview?.backdropUrl)
        onNavigateToDetail(id, type, addonBaseUrl)
    }
}
