/*
 * Opens poster options for an item, first storing the catalog row's key in shared state and then
 * asking the view model to show them.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.runtime.MutableState
import com.sysalin.tv.domain.model.MetaPreview

class SearchPosterOptionsClick(
    private val catalogKey: String,
    private val viewModel: SearchViewModel,
    private val posterOptionsRowKey: MutableState<String?>
) : (MetaPreview, String) -> Unit {

    override operator fun invoke(item: MetaPreview, addonBaseUrl: String) {
        posterOptionsRowKey.value = catalogKey
        viewModel.posterOptions.show(item, addonBaseUrl)
    }
}
