/*
 * Draws one cell of a lazy catalog grid and wires its click, long-press and focus callbacks. The
 * constructor holds state shared across all cells, and invoke is called with each grid index.
 * Watched status comes from the search watched-id sets in search mode, or else from the home UI
 * state's status map. One index can be marked for focus restoration through the shared requester
 * and the mutable focus key.
 */
package com.sysalin.tv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.GridContentCard
import com.sysalin.tv.ui.components.PosterCardStyle
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController
import com.sysalin.tv.ui.screens.home.HomeUiState
import com.sysalin.tv.ui.screens.home.homeItemStatusKey

internal class GridItemContent(
    private val items: List<MetaPreview>,
    private val isSearchMode: Boolean,
    private val searchWatchedSeriesIds: State<Set<String>>?,
    private val searchWatchedMovieIds: State<Set<String>>?,
    private val focusedItemIndex: Int,
    private val restoreFocusRequester: FocusRequester,
    private val focusedItemKey: MutableState<String?>,
    private val onNavigateToDetail: (String, String, String) -> Unit,
    private val catalogRow: CatalogRow?,
    private val posterCardStyle: PosterCardStyle,
    private val posterOptionsController: PosterOptionsController,
    private val shouldRestoreFocus: MutableState<Boolean>,
    private val uiState: State<HomeUiState>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be within items; an out-of-range index throws.
        val item = items[index]
        val isRowWatched = if (isSearchMode) {
            val rowType = item.apiType
            // Only series or tv, in any letter case, count as shows. For example, apiType "TV"
            // reads the series set, while "movie" reads the movie set.
            val isShow = rowType.equals("series", ignoreCase = true) || rowType.equals("tv", ignoreCase = true)
            val watchedIds = if (isShow) searchWatchedSeriesIds?.value else searchWatchedMovieIds?.value
            // A missing state or set leaves the item unwatched.
            watchedIds?.contains(item.id) == true
        } else {
            // Outside search mode, the status map is keyed by item id and apiType; a missing entry
            // counts as not watched.
            uiState.value.movieWatchedStatus[homeItemStatusKey(item.id, item.apiType)] == true
        }
        val focusKey = catalogItemFocusKey(item)
        val showLabel = uiState.value.posterLabelsEnabled
        // Only the cell at focusedItemIndex gets the restore requester; every other cell passes
        // null.
        val focusReq = if (index == focusedItemIndex) restoreFocusRequester else null
        // Each handler is remembered against the inputs it captures, so it is rebuilt when the
        // item, row or callbacks change.
        val onClick = remember(focusedItemKey, focusKey, onNavigateToDetail, item, catalogRow) {
            ItemClickHandler(focusKey, onNavigateToDetail, item, catalogRow, focusedItemKey)
        }
        val onMenu = remember(focusedItemKey, focusKey, posterOptionsController, item, catalogRow) {
            ItemMenuHandler(focusKey, posterOptionsController, item, catalogRow, focusedItemKey)
        }
        val onRestore = remember(shouldRestoreFocus, focusedItemKey, focusKey) {
            FocusRestoreHandler(focusKey, shouldRestoreFocus, focusedItemKey)
        }
        GridContentCard(
            item = item,
            onClick = onClick,
            posterCardStyle = posterCardStyle,
            showLabel = showLabel,
            isWatched = isRowWatched,
            focusRequester = focusReq,
            onLongPress = onMenu,
            onFocused = onRestore
        )
    }
}
