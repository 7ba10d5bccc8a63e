/*
 * Shows Discover: a row of chips, one per Home catalog row, above a poster grid for the chosen
 * row. DiscoverScreen reads rows and poster sizes from HomeViewModel, and the chosen key and
 * watched ids from SearchViewModel. It resolves the row and hands its items and focus state to
 * DiscoverGrid. Grid scroll positions flow back through a snapshotFlow into LoadMoreCollector, and
 * placeholder rows ask HomeViewModel to load. DiscoverGrid scrolls to the last clicked cell before
 * requesting its focus.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.tv.material3.FilterChip
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.LoadingIndicator
import com.sysalin.tv.ui.components.PosterCardStyle
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsDialog
import com.sysalin.tv.ui.screens.LoadMoreCollector
import com.sysalin.tv.ui.screens.home.HomeViewModel
import com.sysalin.tv.ui.screens.home.isPlaceholderRow
import com.sysalin.tv.ui.screens.home.legacyRowKey
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Discover: one chip per addon catalog of Home, and the chosen catalog as a paged poster grid. A
 * poster opens the title, a long press its poster options; focus returns to the opened poster.
 */
@Composable
fun DiscoverScreen(
    onNavigateToDetail: (String, String, String) -> Unit,
    homeViewModel: HomeViewModel = hiltViewModel(),
    viewModel: SearchViewModel = hiltViewModel(),
) {
    val homeState by homeViewModel.uiState.collectAsStateWithLifecycle()
    val watchedSeriesIds by viewModel.watchedSeriesIds.collectAsState()
    val watchedMovieIds by viewModel.watchedMovieIds.collectAsStateWithLifecycle()
    val rows = homeState.catalogRows
    val selectedKey by viewModel.discoverSelection.collectAsStateWithLifecycle()
    // If the saved key matches no row, for example because that catalog disappeared from Home, the
    // first row is shown instead; row is null only when Home has no rows.
    val row = rows.firstOrNull { it.legacyRowKey() == selectedKey } ?: rows.firstOrNull()
    // Saveable and keyed on the row key. If poster 7 was clicked, 7 is kept for the way back;
    // choosing another chip gives a new key, which starts again at -1.
    val focusedItemIndex = rememberSaveable(row?.legacyRowKey()) { mutableIntStateOf(-1) }
    // Computed once when the screen enters composition. It is true only if a saved index came
    // back, so a fresh visit never pulls focus.
    val shouldRestoreFocusedItem = remember { mutableStateOf(focusedItemIndex.intValue >= 0) }
    val gridState = rememberLazyGridState()

    // A catalog Home has not loaded yet is loaded when chosen here.
    LaunchedEffect(row?.legacyRowKey()) {
        // Keyed on the row key, so each chosen placeholder catalog asks for its load once rather
        // than on every recomposition.
        if (row != null && row.isPlaceholderRow()) homeViewModel.requestLazyCatalogLoad(row.legacyRowKey())
    }
    // Keyed on the row object, so the collector restarts with the new row whenever its items
    // change. The pair is (last visible index, total count), with -1 when nothing is visible, and
    // distinctUntilChanged drops repeated positions.
    LaunchedEffect(row) {
        snapshotFlow {
            val layout = gridState.layoutInfo
            (layout.visibleItemsInfo.lastOrNull()?.index ?: -1) to layout.totalItemsCount
        }
            .distinctUntilChanged()
            .collect(LoadMoreCollector(row, null, false, viewModel, homeViewModel))
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SysalinTheme.colors.background)
            .padding(top = SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
    ) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.xl),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)
        ) {
            // A click only changes the selection in SearchViewModel; the lookup above then
            // resolves the new row on the next recomposition.
            items(rows, key = { it.legacyRowKey() }) { catalog ->
                FilterChip(
                    selected = catalog.legacyRowKey() == row?.legacyRowKey(),
                    onClick = { viewModel.selectDiscoverCatalog(catalog.legacyRowKey()) }
                ) { Text("${catalog.catalogName} - ${catalog.apiType}") }
            }
        }
        // Spinner while the chosen row is still a placeholder, or empty while loading. With no
        // rows at all the box stays blank, and an empty row that has finished loading falls
        // through to an empty grid.
        if (row == null || row.isPlaceholderRow() || (row.items.isEmpty() && row.isLoading)) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (row != null) LoadingIndicator()
            }
        } else {
            // focusResults is false here, so the grid never jumps to the first poster; focus only
            // returns to a saved index. Clicks store the index before navigating. Focus events
            // store it and clear the restore flag, so later recompositions do not pull focus back.
            DiscoverGrid(
                items = row.items,
                gridState = gridState,
                shouldRestoreFocusedItem = shouldRestoreFocusedItem.value,
                focusedItemIndex = focusedItemIndex.intValue,
                focusResults = false,
                adaptiveStyle = PosterCardStyle(
                    width = homeState.posterCardWidthDp.dp,
                    height = homeState.posterCardHeightDp.dp,
                    cornerRadius = homeState.posterCardCornerRadiusDp.dp,
                ),
                onItemClick = { index, preview ->
                    focusedItemIndex.intValue = index
                    onNavigateToDetail(preview.id, preview.apiType, row.addonBaseUrl)
                },
                onItemLongPress = { preview -> viewModel.posterOptions.show(preview, row.addonBaseUrl) },
                onItemFocused = { index ->
                    focusedItemIndex.intValue = index
                    shouldRestoreFocusedItem.value = false
                },
                watchedSeriesIds = watchedSeriesIds,
                watchedMovieIds = watchedMovieIds,
            )
        }
    }
    // Composed after the column so it draws over the grid; its work runs in the ViewModel's scope,
    // not the composition's.
    PosterOptionsDialog(
        controller = viewModel.posterOptions,
        scope = viewModel.viewModelScope,
        onOpenDetails = { item, addonBaseUrl -> onNavigateToDetail(item.id, item.apiType, addonBaseUrl) },
    )
}

/** The discover poster grid; the cell at [focusedItemIndex] takes focus back when asked to. */
@Composable
internal fun DiscoverGrid(
    items: List<MetaPreview>,
    gridState: LazyGridState,
    shouldRestoreFocusedItem: Boolean,
    focusedItemIndex: Int,
    focusResults: Boolean,
    adaptiveStyle: PosterCardStyle,
    onItemClick: (Int, MetaPreview) -> Unit,
    onItemLongPress: (MetaPreview) -> Unit,
    onItemFocused: (Int) -> Unit,
    watchedSeriesIds: Set<String>,
    watchedMovieIds: Set<String>,
) {
    val restoreFocusRequester = remember { FocusRequester() }
    val firstItemFocusRequester = remember { FocusRequester() }
    // Keyed on items, so a new list starts with an empty map instead of requesters from cells that
    // no longer exist.
    val itemFocusRequesters = remember(items) { mutableMapOf<Int, FocusRequester>() }
    // Restores only when the saved index is inside the list. For example, index 12 with 10 items
    // gives false, so nothing scrolls or focuses.
    val effectiveShouldRestoreFocusedItem = shouldRestoreFocusedItem && focusedItemIndex in items.indices

    // Scroll comes first so the target cell is composed and its requester attached. runCatching
    // absorbs the exception requestFocus throws when a requester is not attached. A restore wins
    // over focusing the first result, because when takes the first matching branch.
    LaunchedEffect(effectiveShouldRestoreFocusedItem, focusResults) {
        when {
            effectiveShouldRestoreFocusedItem -> {
                gridState.scrollToItem(focusedItemIndex)
                runCatching { restoreFocusRequester.requestFocus() }
            }
            focusResults && items.isNotEmpty() -> runCatching { firstItemFocusRequester.requestFocus() }
        }
    }

    // Built once per composition and invoked for each grid index with the item scope.
    val cell = SearchDiscoverItemContent(
        items = items,
        effectiveShouldRestoreFocusedItem = effectiveShouldRestoreFocusedItem,
        effectiveFocusedItemIndex = focusedItemIndex,
        restoreFocusRequester = restoreFocusRequester,
        focusResults = focusResults,
        firstItemFocusRequester = firstItemFocusRequester,
        adaptiveStyle = adaptiveStyle,
        onItemClick = onItemClick,
        onItemLongPress = onItemLongPress,
        onItemFocused = onItemFocused,
        itemFocusRequesters = itemFocusRequesters,
        watchedSeriesIds = watchedSeriesIds,
        watchedMovieIds = watchedMovieIds,
    )
    // Adaptive columns: as many as fit at the poster width or wider, so the column count follows
    // screen width and poster size settings.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(adaptiveStyle.width),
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
        // Keys must be unique in a lazy grid, and prefixing apiType keeps "movie:42" and
        // "series:42" apart. Stable keys also keep scroll and focus on the same posters when more
        // items are appended.
        items(count = items.size, key = { "${items[it].apiType}:${items[it].id}" }) { index ->
            cell.invoke(this, index)
        }
    }
}
