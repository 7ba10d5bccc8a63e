/*
 * Renders one picker card per TMDB collection search result, titled with its name or a fallback
 * string. Clicking passes the result to onAddSource through TmdbSourceAddAction.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.remote.api.TmdbCollectionSearchResult

// Item content for the TMDB collection search results
class TmdbSourceResultItem(
    private val items: List<TmdbCollectionSearchResult>,
    private val onAddSource: (TmdbCollectionSearchResult) -> Unit,
    private val uiState: CollectionEditorUiState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val result = items[i]
            // A null name falls back to a resource string formatted with result.id, so unnamed
            // results still get a distinct title.
            val title = result.name ?: stringResource(R.string.collections_editor_tmdb_collection_fallback, result.id)
            TmdbPickerCard(
                title = title,
                subtitle = stringResource(R.string.collections_editor_tmdb_collection),
                onClick = remember(onAddSource, title, result, uiState) {
                    // The action is remembered on all four inputs, so a change to uiState or to
                    // the title rebuilds it.
                    TmdbSourceAddAction(onAddSource, title, result, uiState)
                }
            )
    }

}
