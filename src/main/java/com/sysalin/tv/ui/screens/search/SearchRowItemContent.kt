/*
 * Builds the composable content for one row of the search results list. Each call takes the row at
 * the given index and looks up or creates its scroll state and focus requesters in maps keyed by
 * the row's stable key. It derives focus indices and callbacks from those maps and from shared
 * state, then passes them to CatalogRowSection. The maps and MutableStates come from the caller,
 * so they outlive a recycled row. This class never sets restoringSearchFocus or focusResults to
 * true; onItemFocused clears them once a poster actually gets focus.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.stableKey
import com.sysalin.tv.ui.components.CatalogRowSection
import com.sysalin.tv.ui.components.PosterCardStyle

/** Item content for one poster row of the search results list. */
internal class SearchRowItemContent(
    private val items: List<CatalogRow>,
    private val searchRowStates: MutableMap<String, LazyListState>,
    private val searchRowFocusRequesters: MutableMap<String, FocusRequester>,
    private val searchRowEntryFocusRequesters: MutableMap<String, FocusRequester>,
    private val lastInputFocusRequester: FocusRequester,
    private val restoringSearchFocus: MutableState<Boolean>,
    private val viewModel: SearchViewModel,
    private val searchRowFocusedItemIndex: MutableMap<String, Int>,
    private val saveSearchFocusForDetail: (String) -> Unit,
    private val onNavigateToDetail: (String, String, String) -> Unit,
    private val onNavigateToSeeAll: (String, String, String) -> Unit,
    private val posterCardStyle: PosterCardStyle,
    private val watchedSeriesIds: State<Set<String>>,
    private val watchedMovieIds: State<Set<String>>,
    private val uiState: State<SearchUiState>,
    private val focusResetRowKey: MutableState<String?>,
    private val focusResetCounter: MutableIntState,
    private val focusResults: MutableState<Boolean>,
    private val lastFocusedRowKey: MutableState<String?>,
    private val posterOptionsRowKey: MutableState<String?>,
    private val didRestoreSearchFocus: MutableState<Boolean>,
    private val focusedResultItemIndex: MutableIntState,
    private val pendingFocusMoveToResultsQuery: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
            val row = items[index]
            val rowKey = row.stableKey()
            // See All shows only when the row has at least 15 items and is not a loading row of
            // placeholders. A loaded row of 15 shows it, but a loading row whose first id starts
            // with "__placeholder_" hides it even with 20 items.
            val rowSupportsSeeAll = row.items.size >= 15 &&
                !(row.isLoading && row.items.firstOrNull()?.id?.startsWith("__placeholder_") == true)
            // Scroll state is made once per row key and then reused from the shared map. On first
            // creation it starts at the index and offset the view model saved for that key, or at
            // 0 and 0 when nothing was saved.
            val rowListState = searchRowStates.getOrPut(rowKey) {
                val saved = viewModel.savedRowScrollPositions[rowKey]
                androidx.compose.foundation.lazy.LazyListState(
                    firstVisibleItemIndex = saved?.first ?: 0,
                    firstVisibleItemScrollOffset = saved?.second ?: 0,
                )
            }
            val rowFocusRequester = searchRowFocusRequesters.getOrPut(rowKey) { FocusRequester() }
            val rowFirstItemRequester = searchRowEntryFocusRequesters.getOrPut(rowKey) { FocusRequester() }
            val focusScopeEnabled = true
            val posterLabelsEnabled = uiState.value.posterLabelsEnabled
            val catalogAddonNameEnabled = uiState.value.catalogAddonNameEnabled
            val catalogTypeSuffixEnabled = uiState.value.catalogTypeSuffixEnabled
            // Only the top row gets an up target, so pressing up from its posters returns focus to
            // the search input.
            val upFocusRequester = if (index == 0) lastInputFocusRequester else null
            // While restoring, the row whose key matches the saved focus row reopens at the saved
            // item. Every other row uses its last focused index from the map, or -1 when none was
            // recorded.
            val restoredFocusIndex = if (
                restoringSearchFocus.value && rowKey == viewModel.savedFocusRowKey
            ) {
                viewModel.savedFocusItemIndex
            } else {
                searchRowFocusedItemIndex[rowKey] ?: -1
            }
            // The token changes whenever the query changes. For the row named by focusResetRowKey
            // it also changes when the counter increments: query "dune" with counter 3 gives
            // "dune#3", so bumping the counter resets focus in that one row with no new query.
            val resetToken = if (rowKey == focusResetRowKey.value) {
                "${uiState.value.query}#${focusResetCounter.intValue}"
            } else {
                uiState.value.query
            }
            // A restore takes priority over a move into the results. When focusResults is set,
            // only the row at index 0 is forced, to its remembered item or item 0; -1 means no
            // forced focus.
            val forcedFocusIndex = when {
                restoringSearchFocus.value && rowKey == viewModel.savedFocusRowKey -> viewModel.savedFocusItemIndex
                focusResults.value && index == 0 -> searchRowFocusedItemIndex[rowKey] ?: 0
                else -> -1
            }
            // The row key is recorded and focus saved before navigating, so focus can be put back
            // in this row on return.
            val onPosterClick = remember(rowKey, saveSearchFocusForDetail, row, viewModel, onNavigateToDetail) {
                { id: String, type: String, addonBaseUrl: String ->
                    lastFocusedRowKey.value = rowKey
                    saveSearchFocusForDetail(rowKey)
                    onNavigateToDetail(id, type, addonBaseUrl)
                }
            }
            val onSeeAll = remember(onNavigateToSeeAll, row) {
                { onNavigateToSeeAll(row.catalogId, row.addonId, row.apiType) }
            }
            // Watched by the set of the item's type; the sets are read on each call.
            val isItemWatched = remember(watchedSeriesIds, watchedMovieIds) {
                SearchWatchedFilter(watchedSeriesIds, watchedMovieIds)
            }
            // The row key is stored before the options open for the pressed item; the index
            // argument is ignored.
            val onPosterLongPress = remember(rowKey, viewModel) {
                { item: MetaPreview, _: Int ->
                    posterOptionsRowKey.value = rowKey
                    viewModel.showPosterOptions(item)
                }
            }
            // The first poster focus ends both a pending move into the results and a restore.
            // Clearing the view model's saved-focus flag keeps the restore from running again.
            val onItemFocused = remember(viewModel, rowKey, row) {
                { focusedIndex: Int ->
                    if (focusResults.value) {
                        focusResults.value = false
                    }
                    if (restoringSearchFocus.value) {
                        restoringSearchFocus.value = false
                        didRestoreSearchFocus.value = true
                        viewModel.setHasSavedSearchFocus(false)
                    }
                    pendingFocusMoveToResultsQuery.value = null
                    // The index is stored per row and globally; later compositions read the
                    // per-row value as the restore and forced-focus fallback.
                    searchRowFocusedItemIndex[rowKey] = focusedIndex
                    focusedResultItemIndex.intValue = focusedIndex
                    // getOrNull skips the prefetch when the focused index is outside the row's
                    // items.
                    row.items.getOrNull(focusedIndex)?.let {
                        viewModel.prefetchMetaOnFocus(it.id, it.rawType)
                    }
                    lastFocusedRowKey.value = rowKey
                }
            }
            CatalogRowSection(
                catalog = row,
                onSeeAll = onSeeAll,
                showSeeAll = rowSupportsSeeAll,
                posterCardStyle = posterCardStyle,
                showLabel = posterLabelsEnabled,
                showCatalogTypeSuffix = catalogTypeSuffixEnabled,
                catalogAddonName = catalogAddonNameEnabled,
                focusResetKey = resetToken,
                forceFocusedIndex = forcedFocusIndex,
                firstItemFocusRequester = rowFirstItemRequester,
                rowFocusRequester = rowFocusRequester,
                upFocusRequester = upFocusRequester,
                rowListState = rowListState,
                enableRowFocusRestorer = focusScopeEnabled,
                restoredFocusItemIndex = restoredFocusIndex,
                onItemFocused = onItemFocused,
                onPosterClick = onPosterClick,
                onPosterLongPress = onPosterLongPress,
                isItemWatched = isItemWatched,
            )
        }
}
