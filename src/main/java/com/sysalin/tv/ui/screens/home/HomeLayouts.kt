/*
 * Draws Home's grid and classic layouts from a HomeUiState and sends every user action out through
 * one HomeLayoutActions bundle. gridItems flattens the home rows into keyed cells, and
 * GridHomeContent places them in a LazyVerticalGrid after a full-width hero and continue watching
 * item. ClassicHomeContent instead gives each home row one LazyColumn entry: a horizontal row
 * whose LazyListState is remembered under classicRowKey. Both layouts start from the scroll
 * position saved in HomeScreenFocusState and hand onSaveFocusState to a focus-state helper built
 * in a DisposableEffect. The grid asks for every loading catalog at once, while the classic layout
 * passes its visible range to prefetchLazyCatalogRows.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sysalin.tv.LocalContentFocusRequester
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.CatalogRowSection
import com.sysalin.tv.ui.components.GridContinueWatchingSection
import com.sysalin.tv.ui.components.HeroCarousel
import com.sysalin.tv.ui.components.PosterCardStyle
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.asStable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest

/** The grid's cells, each with its row key: the hero, then per home row its title, its cards and See all. */
internal fun HomeUiState.gridItems(): List<Pair<GridItem, String>> = buildList {
    // The hero cell comes first, so GridHomeContent can test items.firstOrNull() to decide whether
    // to draw it as its own item.
    if (heroSectionEnabled && heroItems.isNotEmpty()) add(GridItem.Hero(heroItems) to "hero")
    homeRows.forEach { row ->
        if (row is HomeRow.CollectionRow) {
            val collection = row.collection
            add(GridItem.CollectionHeader(collection.title) to "collection_${collection.id}")
            collection.folders.forEach { folder ->
                add(GridItem.CollectionFolder(folder, collection.title, collection.id, collection.focusGlowEnabled) to "folder_${collection.id}_${folder.id}")
            }
        }
        // Placeholder rows, loading rows and empty catalogs add no cells, so a catalog appears
        // only once its items have arrived.
        val catalog = (row as? HomeRow.Catalog)?.row?.takeIf { !it.isLoading && it.items.isNotEmpty() } ?: return@forEach
        // Every key for this catalog's cells derives from legacyRowKey; the grid needs each key to
        // be unique, so item ids must not repeat within a catalog.
        val key = catalog.legacyRowKey()
        add(GridItem.SectionDivider(catalog.catalogName, catalog.apiType) to "divider_$key")
        // A poster's key joins row key and item id, e.g. row "top_movie" and item "tt1" give
        // "top_movie_tt1", so the same title in two catalogs still gets two keys.
        catalog.items.forEach { add(GridItem.Content(it, catalog.addonBaseUrl) to "${key}_${it.id}") }
        // The See all cell is added for every loaded catalog, whether or not the catalog has more
        // pages.
        add(GridItem.SeeAll(catalog.catalogId, catalog.addonId, catalog.apiType) to "see_all_$key")
    }
}

/** Home's continue watching row as the grid and classic layouts draw it. */
@Composable
private fun HomeContinueWatchingRow(uiState: HomeUiState, actions: HomeLayoutActions) {
    // The grid always places a continue watching item, so with the row turned off that item is
    // empty.
    if (!uiState.continueWatchingEnabled) return
    GridContinueWatchingSection(
        items = uiState.continueWatchingItems,
        onItemClick = actions.onContinueWatchingClick,
        onDetailsClick = { actions.onNavigateToDetail(it.contentId(), it.contentType(), "") },
        onRemoveItem = { actions.onRemoveContinueWatching(it.contentId(), it.season(), it.episode(), it is ContinueWatchingItem.NextUp) },
        onStartFromBeginning = actions.onContinueWatchingStartFromBeginning,
        showManualPlayOption = actions.showContinueWatchingManualPlayOption,
        onPlayManually = actions.onContinueWatchingPlayManually,
        onMarkWatched = actions.onMarkContinueWatchingWatched,
        title = stringResource(R.string.continue_watching),
        blurUnwatchedEpisodes = uiState.blurUnwatchedEpisodes,
        useEpisodeThumbnails = uiState.useEpisodeThumbnailsInCw,
        cardStyle = uiState.continueWatchingCardStyle,
        posterCardWidth = uiState.posterCardWidthDp.dp,
        posterCardHeight = uiState.posterCardHeightDp.dp,
    )
}

/** What the grid and classic layouts call out with, as [HomeScreen] receives it. */
internal class HomeLayoutActions(
    val onNavigateToDetail: (String, String, String) -> Unit,
    val onNavigateToCatalogSeeAll: (String, String, String) -> Unit,
    val onNavigateToFolderDetail: (String, String) -> Unit,
    val onContinueWatchingClick: (ContinueWatchingItem) -> Unit,
    val onContinueWatchingStartFromBeginning: (ContinueWatchingItem) -> Unit,
    val onContinueWatchingPlayManually: (ContinueWatchingItem) -> Unit,
    val showContinueWatchingManualPlayOption: Boolean,
    val onRemoveContinueWatching: (String, Int?, Int?, Boolean) -> Unit,
    val onMarkContinueWatchingWatched: (ContinueWatchingItem) -> Unit,
    val isCatalogItemWatched: (MetaPreview) -> Boolean,
    val onCatalogItemLongPress: (String, String) -> Unit,
    val onFocusedRowKeyChanged: (String?) -> Unit,
    val onItemFocus: (String?) -> Unit,
    val onRequestLazyCatalogLoad: (String) -> Unit,
    val onSaveFocusState: (Int, Int, String?, Map<String, Int>, Map<String, Int>, Map<String, CatalogRowScrollAnchor>, Int, Int) -> Unit,
)

/** The grid layout: hero and continue watching across the grid, then each row's posters under its title. */
@Composable
internal fun GridHomeContent(uiState: HomeUiState, focusState: HomeScreenFocusState, actions: HomeLayoutActions) {
    // Grid cells show loaded rows only, so every catalog is asked for its first page.
    LaunchedEffect(uiState.catalogRows.size) {
        // The effect reruns only when the number of catalog rows changes; a row that starts
        // loading without changing the count is not asked for here.
        uiState.catalogRows.filter { it.isLoading }.forEach { actions.onRequestLazyCatalogLoad(it.legacyRowKey()) }
    }
    /**
     * Rebuilt on every recomposition; its indices drive both the keys and the spans of the grid
     * items below.
     */
    val items = uiState.gridItems()
    /**
     * Cards are sized from the user's poster settings; the width also sets the grid's minimum
     * column width.
     */
    val posterCardStyle = PosterCardStyle(uiState.posterCardWidthDp.dp, uiState.posterCardHeightDp.dp, uiState.posterCardCornerRadiusDp.dp)
    /**
     * Shared by cell key between the focus restore below and GridHomeItemContent, so both use the
     * same requester for a cell.
     */
    val focusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    /**
     * Starts from the saved row key, so the disposable below has a key to hand back even if
     * nothing takes focus before Home is left.
     */
    val lastFocusedGridItemKey = remember { mutableStateOf(focusState.focusedRowKey) }
    // Left for a page, the grid keeps its scroll and the poster that had the focus; back, it takes both again.
    val gridState = rememberLazyGridState(focusState.verticalScrollIndex, focusState.verticalScrollOffset)
    /**
     * The cast lets the String? state go to a holder typed MutableState<Any?>; the lambda casts
     * the key back to String? when it saves.
     */
    @Suppress("UNCHECKED_CAST")
    DisposableEffect(Unit) {
        // Only the vertical scroll and the focused key are saved; the per-row maps go empty and
        // the row and item indices go as zero. The object returned becomes the effect's result, so
        // its dispose runs when the grid leaves composition.
        GridFocusStateDisposable({ index, offset, key ->
            actions.onSaveFocusState(index, offset, key as String?, emptyMap(), emptyMap(), emptyMap(), 0, 0)
        }, gridState, lastFocusedGridItemKey as MutableState<Any?>)
    }
    LaunchedEffect(Unit) {
        // Runs once on entry; with no saved focus, or no saved key, nothing is requested.
        val key = focusState.focusedRowKey?.takeIf { focusState.hasSavedFocus } ?: return@LaunchedEffect
        // getOrPut puts the requester in the map before the cell is composed, so the cell attaches
        // this same requester.
        requestFocusWithFrameRetries(focusRequesters.getOrPut(key) { FocusRequester() })
    }
    val activeCwRowKey = remember { mutableStateOf<String?>(null) }
    val savedHeroIndex = remember { mutableIntStateOf(0) }
    /**
     * Posters, See all and folders take one column each; hero, headers and dividers take the whole
     * line, e.g. a divider spans all six columns of a six-column grid.
     */
    val spanLookup = GridItemSpanLookup({ scope, item ->
        val cell = (item as Pair<*, *>).first
        if (cell is GridItem.Content || cell is GridItem.SeeAll || cell is GridItem.CollectionFolder) GridItemSpan(1) else GridItemSpan(scope.maxLineSpan)
    }, items)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Built once per composition and called as content(scope, index), with index an index into
        // items.
        val content = GridHomeItemContent(
            items = items,
            shouldRequestInitialFocus = false,
            shouldRestoreHeroFocus = false,
            heroFocusRequester = remember { FocusRequester() },
            uiState = uiState,
            savedHeroIndex = savedHeroIndex,
            onNavigateToDetail = DetailNavigationCallback(actions.onNavigateToDetail),
            gridWidth = maxWidth.value,
            hasHero = items.firstOrNull()?.first is GridItem.Hero,
            hasContinueWatching = uiState.continueWatchingItems.isNotEmpty(),
            firstGridFocusableAssigned = Ref.BooleanRef(),
            firstGridItemFocusRequester = remember { FocusRequester() },
            focusRequesters = focusRequesters,
            isCatalogItemWatched = actions.isCatalogItemWatched,
            posterCardStyle = posterCardStyle,
            onNavigateToCatalogSeeAll = actions.onNavigateToCatalogSeeAll,
            catalogSeeAllLabel = stringResource(R.string.home_see_all),
            lastFocusedGridItemKey = lastFocusedGridItemKey,
            activeCwRowKey = activeCwRowKey,
            onFocusedRowKeyChanged = actions.onFocusedRowKeyChanged,
            onItemFocus = actions.onItemFocus,
            onCatalogItemLongPress = actions.onCatalogItemLongPress,
            onNavigateToFolderDetail = actions.onNavigateToFolderDetail,
        )
        // As many columns fit as cards of at least the poster width, e.g. about six 150dp cards in
        // a 900dp-wide area, before spacing.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(posterCardStyle.width),
            state = gridState,
            modifier = Modifier.fillMaxSize().focusRequester(LocalContentFocusRequester.current),
            contentPadding = PaddingValues(SysalinTheme.spacing.xl),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
        ) {
            // The hero is drawn with items[0] as its own full-width item.
            if (items.firstOrNull()?.first is GridItem.Hero) item(key = "hero", span = { GridItemSpan(maxLineSpan) }) { content(this, 0) }
            // Unlike in the classic layout, this item is present even when continue watching has
            // no cards.
            item(key = "continue_watching", span = { GridItemSpan(maxLineSpan) }) { HomeContinueWatchingRow(uiState, actions) }
            // With a hero, the remaining cells start at items[1], so the hero is not drawn twice.
            val first = if (items.firstOrNull()?.first is GridItem.Hero) 1 else 0
            // Grid positions shift by first: grid item 0 is items[first], and its key and span are
            // read at that same index.
            items(count = items.size - first, key = { items[it + first].second }, span = { spanLookup(this, it + first) }) { content(this, it + first) }
        }
    }
}

/** The classic layout: hero, continue watching and one titled poster row per home row. */
@Composable
internal fun ClassicHomeContent(uiState: HomeUiState, focusState: HomeScreenFocusState, actions: HomeLayoutActions) {
    val rows = uiState.homeRows
    // The column reopens at the saved vertical position.
    val listState = rememberLazyListState(focusState.verticalScrollIndex, focusState.verticalScrollOffset)
    // One horizontal state per row key, kept across recompositions, so a row's scroll survives
    // when it leaves and re-enters the viewport.
    val rowStates = remember { mutableMapOf<String, LazyListState>() }
    // A plain object rather than Compose state, so the focus listeners can write it on every move
    // without recomposing.
    val snapshot = remember { FocusSnapshot() }
    val activeRowKey = remember { mutableStateOf<String?>(null) }
    // True only while a saved focus is being restored; the row listeners receive it and can end
    // the restore.
    val restoring = remember { mutableStateOf(focusState.hasSavedFocus) }
    val artwork = remember { mutableStateOf<ClassicFocusArtwork?>(null) }
    val rowFocusedItemIndex = remember { mutableMapOf<String, Int>() }
    // The helper is built only at dispose time, so it reads the list, snapshot and row states as
    // they stand when Home is left.
    DisposableEffect(Unit) { onDispose { ClassicFocusStateDisposable(actions.onSaveFocusState, listState, snapshot, focusState, rowStates).dispose() } }
    // The collector below lives as long as listState, so it reads rows, state and loader through
    // these holders to see current values without restarting.
    val latestRows = rememberUpdatedState(rows)
    val latestLoad = rememberUpdatedState(actions.onRequestLazyCatalogLoad)
    val latestUiState = rememberUpdatedState(uiState)
    LaunchedEffect(listState) {
        // An empty viewport gives (0, -1); collectLatest drops an unfinished prefetch pass when
        // the visible range moves.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.let { (it.firstOrNull()?.index ?: 0) to (it.lastOrNull()?.index ?: -1) } }
            .collectLatest { prefetchLazyCatalogRows(it, latestRows, latestUiState.value, 2, latestLoad) }
    }
    val posterCardStyle = PosterCardStyle(uiState.posterCardWidthDp.dp, uiState.posterCardHeightDp.dp, uiState.posterCardCornerRadiusDp.dp)
    val hasHero = uiState.heroSectionEnabled && uiState.heroItems.isNotEmpty()
    // Unlike the grid, the classic column omits continue watching when it has no cards.
    val hasContinueWatching = uiState.continueWatchingEnabled && uiState.continueWatchingItems.isNotEmpty()
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize().focusRequester(LocalContentFocusRequester.current),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg),
    ) {
        if (hasHero) item(key = "hero") {
            HeroCarousel(
                items = uiState.heroItems.asStable(),
                onItemClick = { actions.onNavigateToDetail(it.id, it.apiType, "") },
                showImdbRatings = uiState.homeImdbRatingsVisibility.showRatings,
                mdbListShowOnHero = uiState.mdbListShowOnHero,
                mdbListRatingOrder = uiState.mdbListRatingOrder,
                descriptionAutoScrollEnabled = uiState.heroDescriptionAutoScrollEnabled,
            )
        }
        if (hasContinueWatching) item(key = "continue_watching") { HomeContinueWatchingRow(uiState, actions) }
        // The number of list items above the first home row, e.g. 2 with both hero and continue
        // watching, so home row 0 is list item 2.
        val headerCount = (if (hasHero) 1 else 0) + (if (hasContinueWatching) 1 else 0)
        items(
            count = rows.size,
            key = ClassicHomeItemKeyProvider({ _, row -> classicRowKey(row) }, rows),
            contentType = ClassicHomeRowContentType(rows),
        ) { index ->
            val row = rows[index]
            val rowKey = classicRowKey(row)
            // A row seen for the first time starts at its saved scroll index, or at 0.
            val rowState = rowStates.getOrPut(rowKey) { LazyListState(focusState.catalogRowScrollStates[rowKey] ?: 0) }
            when (row) {
                is HomeRow.CollectionRow -> LazyRow(state = rowState, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md), contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.xl)) {
                    // Given the row's list position (index + headerCount), not its index in rows,
                    // so the snapshot records positions in the column.
                    val onFocus = ClassicCollectionFocusListener(snapshot, index + headerCount, rowKey, activeRowKey, actions.onFocusedRowKeyChanged, rowFocusedItemIndex, uiState, row, restoring, artwork)
                    items(row.collection.folders.size) { folderIndex ->
                        val folder = row.collection.folders[folderIndex]
                        GridCollectionFolderCard(
                            folder = folder,
                            collectionTitle = row.collection.title,
                            focusGlowEnabled = row.collection.focusGlowEnabled,
                            posterCardStyle = posterCardStyle,
                            focusRequester = null,
                            onFocused = { onFocus(folderIndex) },
                            onClick = { actions.onNavigateToFolderDetail(row.collection.id, folder.id) },
                        )
                    }
                }
                is HomeRow.Catalog, is HomeRow.PlaceholderCatalog -> {
                    // Placeholder catalogs are drawn here too, unlike in the grid, which skips
                    // them.
                    val catalog = (row as? HomeRow.Catalog)?.row ?: (row as HomeRow.PlaceholderCatalog).row
                    // The saved item index goes only to the saved row and only while restoring; -1
                    // everywhere else.
                    val restoreIndex = if (restoring.value && focusState.focusedRowKey == rowKey) focusState.focusedItemIndex else -1
                    CatalogRowSection(
                        catalog = catalog,
                        onPosterClick = actions.onNavigateToDetail,
                        onSeeAll = CatalogSeeAllAction(actions.onNavigateToCatalogSeeAll, catalog),
                        showSeeAll = catalog.hasMore,
                        posterCardStyle = posterCardStyle,
                        showLabel = uiState.posterLabelsEnabled,
                        showCatalogTypeSuffix = uiState.catalogTypeSuffixEnabled,
                        forceFocusedIndex = restoreIndex,
                        rowListState = rowState,
                        onItemFocused = ClassicRowFocusListener(
                            restoreIndex >= 0, restoreIndex, snapshot, index + headerCount, rowKey, activeRowKey,
                            actions.onFocusedRowKeyChanged, rowFocusedItemIndex, restoring,
                        ),
                        onPosterLongPress = { item, _ -> actions.onCatalogItemLongPress(item.id, item.apiType) },
                        isItemWatched = actions.isCatalogItemWatched,
                    )
                }
            }
        }
    }
}

/**
 * Serves as both the column key and the rowStates key, so a row keeps its scroll when rows
 * reorder; a collection id must not equal a catalog's row key.
 */
private fun classicRowKey(row: HomeRow): String = when (row) {
    is HomeRow.Catalog -> row.row.legacyRowKey()
    is HomeRow.PlaceholderCatalog -> row.row.legacyRowKey()
    is HomeRow.CollectionRow -> row.collection.id
}
