/*
 * Shows one catalog as a scrolling grid of posters. The row comes from the server view model's row
 * when that is non-null, otherwise from the search or Home rows. The key of the last clicked or
 * focused cell is saved across navigation, so coming back scrolls to that cell and focuses it. A
 * flow of grid layout positions is passed to LoadMoreCollector, which can ask for further pages.
 * The screen shows an error, a loading spinner or the grid, depending on the item list and the
 * error state.
 */
package com.sysalin.tv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.ui.components.LoadingIndicator
import com.sysalin.tv.ui.components.PosterCardStyle
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsDialog
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel
import com.sysalin.tv.ui.screens.home.HomeViewModel
import com.sysalin.tv.ui.screens.search.SearchViewModel
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * One catalog as a paged grid ("See all"). The row comes from the media-server library of
 * [serverCatalogViewModel] when given, else from the search results ([isSearchMode]) or Home's
 * catalog rows, found by [catalogId], [addonId] and [type]. The next page is asked for as focus
 * nears the end of the grid.
 */
@Composable
fun CatalogSeeAllScreen(
    catalogId: String,
    addonId: String,
    type: String,
    onNavigateToDetail: (String, String, String) -> Unit,
    onBackPress: () -> Unit,
    homeViewModel: HomeViewModel = hiltViewModel(),
    serverCatalogViewModel: ServerCatalogViewModel? = null,
    isSearchMode: Boolean = false,
    searchViewModel: SearchViewModel = hiltViewModel(),
) {
    // Home's state is read even in search mode, because the poster card width, height and corner
    // radius always come from it.
    val uiState = homeViewModel.uiState.collectAsStateWithLifecycle()
    val searchState = searchViewModel.uiState.collectAsStateWithLifecycle()
    val serverRow = serverCatalogViewModel?.catalogRow?.collectAsStateWithLifecycle()
    val serverError = serverCatalogViewModel?.error?.collectAsStateWithLifecycle()
    val searchWatchedSeriesIds = searchViewModel.watchedSeriesIds.collectAsState()
    val searchWatchedMovieIds = searchViewModel.watchedMovieIds.collectAsStateWithLifecycle()
    val posterOptions = hiltViewModel<PosterOptionsViewModel>()
    val posterOptionsController = posterOptions.controller
    PosterOptionsDialog(posterOptionsController, posterOptions.viewModelScope, onOpenDetails = { item, addonBaseUrl -> onNavigateToDetail(item.id, item.apiType, addonBaseUrl) })

    // A server row that is present always wins. When the server view model is given but its row is
    // still null, the lookup falls back to the search or Home rows. A match there needs all three
    // of catalogId, addonId and apiType to be equal.
    val catalogRow: CatalogRow? = serverRow?.value ?: run {
        val rows = if (isSearchMode) searchState.value.catalogRows else uiState.value.catalogRows
        rows.firstOrNull { it.catalogId == catalogId && it.addonId == addonId && it.apiType == type }
    }
    // A missing row becomes an empty list, which leads to the loading branch below.
    val items = catalogRow?.items.orEmpty()
    val posterCardStyle = PosterCardStyle(
        width = uiState.value.posterCardWidthDp.dp,
        height = uiState.value.posterCardHeightDp.dp,
        cornerRadius = uiState.value.posterCardCornerRadiusDp.dp,
    )

    val gridState = rememberLazyGridState()
    val restoreFocusRequester = remember { FocusRequester() }
    // The cell last clicked or focused; on coming back from a title, focus returns to it.
    val focusedItemKey = rememberSaveable { mutableStateOf<String?>(null) }
    // Uses plain remember, not rememberSaveable, so it is recomputed whenever this composition is
    // created anew. It is true only when a saved key survived, as on returning from a title.
    val shouldRestoreFocus = remember { mutableStateOf(focusedItemKey.value != null) }
    // Is -1 when no key is saved or that item is not loaded yet. Because it is recomputed on each
    // composition, it becomes valid once a later page brings the item in, and that restarts the
    // effect below.
    val focusedItemIndex = items.indexOfFirst { catalogItemFocusKey(it) == focusedItemKey.value }

    BackHandler(onBack = onBackPress)

    // Restarts when the row changes, so the collector always holds the current row. Each emission
    // is a pair of the last visible index and the total count, for example (23, 40). An empty grid
    // gives (-1, 0), and distinctUntilChanged drops pairs that repeat.
    LaunchedEffect(catalogRow, serverCatalogViewModel, isSearchMode) {
        snapshotFlow {
            val layout = gridState.layoutInfo
            (layout.visibleItemsInfo.lastOrNull()?.index ?: -1) to layout.totalItemsCount
        }
            .distinctUntilChanged()
            .collect(LoadMoreCollector(catalogRow, serverCatalogViewModel, isSearchMode, searchViewModel, homeViewModel))
    }
    // Keyed on the index as well, so a restore still happens when the target item only arrives
    // with a later page. Scrolling first composes the target cell before focus is requested.
    // runCatching absorbs the exception that requestFocus throws when the requester is not
    // attached. FocusRestoreHandler clears the flag once a cell has focus, which stops further
    // restores.
    LaunchedEffect(shouldRestoreFocus.value, focusedItemIndex) {
        if (!shouldRestoreFocus.value || focusedItemIndex < 0) return@LaunchedEffect
        gridState.scrollToItem(focusedItemIndex)
        runCatching { restoreFocusRequester.requestFocus() }
    }

    // Watched ids are passed only in search mode; otherwise they are null.
    val itemContent = GridItemContent(
        items = items,
        isSearchMode = isSearchMode,
        searchWatchedSeriesIds = searchWatchedSeriesIds.takeIf { isSearchMode },
        searchWatchedMovieIds = searchWatchedMovieIds.takeIf { isSearchMode },
        focusedItemIndex = focusedItemIndex,
        restoreFocusRequester = restoreFocusRequester,
        focusedItemKey = focusedItemKey,
        onNavigateToDetail = onNavigateToDetail,
        catalogRow = catalogRow,
        posterCardStyle = posterCardStyle,
        posterOptionsController = posterOptionsController,
        shouldRestoreFocus = shouldRestoreFocus,
        uiState = uiState,
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SysalinTheme.colors.background)
            .padding(top = SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
    ) {
        Text(
            text = catalogRow?.catalogName.orEmpty(),
            color = SysalinTheme.colors.textPrimary,
            modifier = Modifier.padding(horizontal = SysalinTheme.spacing.xl)
        )
        when {
            // An error is shown only while there are no items; if items exist alongside an error,
            // the grid is still shown.
            items.isEmpty() && serverError?.value != null -> Text(
                text = serverError.value.orEmpty(),
                color = SysalinTheme.colors.textTertiary,
                modifier = Modifier.padding(horizontal = SysalinTheme.spacing.xl)
            )
            items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // A loaded but empty row leaves an empty box with no spinner.
                if (catalogRow == null || catalogRow.isLoading) LoadingIndicator()
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(posterCardStyle.width),
                state = gridState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = SysalinTheme.spacing.xl,
                    end = SysalinTheme.spacing.xl,
                    bottom = SysalinTheme.spacing.xl
                ),
                horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
                verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
            ) {
                // Keys are "type:id", so they must be unique within the grid. Two items with the
                // same apiType and id would clash.
                items(count = items.size, key = { catalogItemFocusKey(items[it]) }) { index ->
                    itemContent(this, index)
                }
            }
        }
    }
}
