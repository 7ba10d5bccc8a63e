/*
 * Three TV screens for collection folders: the folder list, the folder editor, and an opened
 * folder with one tab per source. Each collects its view model's StateFlow with the lifecycle and
 * sends every click back to the view model; local state holds only text input, focus requesters
 * and flags. Initial focus is requested once per screen through requestFocusLoop inside a
 * LaunchedEffect guarded by a focusOnShow flag remembered outside the lazy list, so a header that
 * scrolls away and back does not take focus again. Lazy item content comes from helper objects
 * built on each recomposition and invoked with the item scope and an index.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.Button
import androidx.tv.material3.FilterChip
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.PosterCardStyle
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsDialog
import com.sysalin.tv.ui.theme.SysalinTheme

/** The collection folders: open one to edit it, add, reorder or delete. */
@Composable
fun CollectionManagementScreen(
    onEditFolder: (String) -> Unit,
    viewModel: CollectionManagementViewModel = hiltViewModel(),
) {
    val folders by viewModel.folders.collectAsStateWithLifecycle()
    // The typed title lives only here; it is cleared right after the click, while createFolder
    // trims it and ignores it when blank.
    val newTitle = remember { mutableStateOf("") }
    val titleFocusRequester = remember { FocusRequester() }
    val focusOnShow = remember { mutableStateOf(true) }
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background),
        contentPadding = PaddingValues(SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)
    ) {
        item {
            // Once requestFocusLoop returns the flag turns false, the if drops the effect, and
            // later recompositions request no focus.
            if (focusOnShow.value) LaunchedEffect(Unit) { requestFocusLoop(titleFocusRequester).also { focusOnShow.value = false } }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                OutlinedTextField(value = newTitle.value, onValueChange = { newTitle.value = it }, singleLine = true, modifier = Modifier.weight(1f).focusRequester(titleFocusRequester))
                // onEditFolder is passed as onCreated, so the editor opens with the new id only
                // after the folder is stored.
                Button(onClick = {
                    viewModel.createFolder(newTitle.value, onEditFolder)
                    newTitle.value = ""
                }) { Icon(imageVector = Icons.Default.Add, contentDescription = null) }
            }
        }
        // Keying by folder id keeps each row's item state with its folder when a move reorders the
        // list.
        items(folders, key = { it.id }) { folder ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                Button(onClick = { onEditFolder(folder.id) }, modifier = Modifier.weight(1f)) { Text(folder.title) }
                // Up on the first folder or Down on the last falls outside the list in move, so
                // nothing is written.
                Button(onClick = { viewModel.moveFolderUp(folder.id) }) {
                    Icon(imageVector = Icons.Default.KeyboardArrowUp, contentDescription = stringResource(R.string.cd_move_up))
                }
                Button(onClick = { viewModel.moveFolderDown(folder.id) }) {
                    Icon(imageVector = Icons.Default.KeyboardArrowDown, contentDescription = stringResource(R.string.cd_move_down))
                }
                Button(onClick = { viewModel.deleteFolder(folder.id) }) { Icon(imageVector = Icons.Default.Delete, contentDescription = stringResource(R.string.cd_remove)) }
            }
        }
    }
}

/** Edits one folder: its title, its sources, and adding addon catalogs, TMDB collections or Trakt lists. */
@Composable
fun CollectionEditorScreen(
    onDone: () -> Unit,
    viewModel: CollectionEditorViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val catalogFocusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    val pendingFocusIndex = remember { mutableStateOf<Int?>(null) }
    val traktAddress = remember { mutableStateOf("") }
    val tmdbQuery = remember { mutableStateOf("") }
    // Keyed on saved: the effect reruns only when that flag changes, and leaves the editor once it
    // is true.
    LaunchedEffect(uiState.saved) { if (uiState.saved) onDone() }
    val titleFocusRequester = remember { FocusRequester() }
    val focusOnShow = remember { mutableStateOf(true) }

    val folder = uiState.folder
    // Keys join position and the source's string form, so two equal sources at positions 0 and 3
    // get different keys, while a source that changes position gets a new key.
    val sourceKeys = folder.sources.mapIndexed { index, source -> "$index:$source" }
    // The TMDB source builder's mode tabs: how a TMDB source is picked (TmdbBuilderMode).
    val tmdbModes = TmdbBuilderMode.entries
    // One requester per mode, created once; lastFocusedMode takes the mode from the first
    // composition and is not reset by later state.
    val modeFocusRequesters = remember { tmdbModes.associateWith { FocusRequester() } }
    val lastFocusedMode = remember { mutableStateOf(uiState.tmdbBuilderMode) }
    val tmdbModeItem = TmdbSourceModeItem(tmdbModes, uiState, modeFocusRequesters, viewModel::setTmdbBuilderMode, lastFocusedMode)
    // Rebuilt on each recomposition from the current folder and state; the remembered focus map
    // and pendingFocusIndex are passed in so they outlive each rebuild.
    val sourceContent = FolderEditorItemContent(folder.sources, sourceKeys, catalogFocusRequesters, uiState, viewModel, folder, pendingFocusIndex)
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background),
        contentPadding = PaddingValues(SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)
    ) {
        item {
            if (focusOnShow.value) LaunchedEffect(Unit) { requestFocusLoop(titleFocusRequester).also { focusOnShow.value = false } }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                // The field shows uiState.folder.title and sends each keystroke to setTitle, so
                // the edited title is held by the view model.
                OutlinedTextField(value = folder.title, onValueChange = viewModel::setTitle, singleLine = true, modifier = Modifier.weight(1f).focusRequester(titleFocusRequester))
                // Saving ends the screen through the saved flag handled above, not through this
                // click.
                Button(onClick = viewModel::save) { Icon(imageVector = Icons.Default.Add, contentDescription = null) }
            }
        }
        // Keys come from sourceKeys by index, so they match the position-plus-source keys built
        // above.
        items(
            count = folder.sources.size,
            key = FolderEditorItemKey({ index, _ -> sourceKeys[index] }, folder.sources),
            contentType = FolderEditorItemContentType(folder.sources),
        ) { index -> with(sourceContent) { Content(index) } }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                // The key joins addon id, type and catalog id, so equal catalog ids from two
                // addons or of two types stay separate; chips are never shown selected, and each
                // click adds the catalog as a source.
                items(uiState.availableCatalogs, key = { "${it.addonId}/${it.type}/${it.catalogId}" }) { catalog ->
                    FilterChip(selected = false, onClick = { viewModel.addCatalogSource(catalog) }) {
                        Text("${catalog.addonName} · ${catalog.catalogName}")
                    }
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                OutlinedTextField(value = tmdbQuery.value, onValueChange = { tmdbQuery.value = it }, singleLine = true, modifier = Modifier.weight(1f))
                // The query stays local until this click sends it to searchTmdbCollections.
                Button(onClick = { viewModel.searchTmdbCollections(tmdbQuery.value) }) { Icon(imageVector = Icons.Default.Search, contentDescription = null) }
                LazyRow(modifier = Modifier.weight(0.3f, fill = false), horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                    // Each mode tab is drawn by calling tmdbModeItem with this item scope and the
                    // tab's index.
                    items(tmdbModes.size) { index -> tmdbModeItem(this, index) }
                }
            }
        }
        val tmdbResults = uiState.tmdbResults
        // A result without a name is added with an empty title.
        val tmdbResultItem = TmdbSourceResultItem(tmdbResults, { result -> viewModel.addTmdbCollection(result, result.name.orEmpty()) }, uiState)
        // The tmdb_ prefix keeps these keys apart from the source keys and other items of the same
        // LazyColumn, where keys must be unique.
        items(count = tmdbResults.size, key = { "tmdb_${tmdbResults[it].id}" }) { index -> tmdbResultItem(this, index) }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                // isError reflects uiState.traktError; the typed address is not cleared after
                // adding.
                OutlinedTextField(
                    value = traktAddress.value,
                    onValueChange = { traktAddress.value = it },
                    singleLine = true,
                    isError = uiState.traktError,
                    modifier = Modifier.weight(1f)
                )
                Button(onClick = { viewModel.addTraktList(traktAddress.value) }) { Icon(imageVector = Icons.Default.Add, contentDescription = null) }
            }
        }
    }
}

/** A folder opened from Home: one tab per source, its titles in a grid that pages as it scrolls. */
@Composable
fun FolderDetailScreen(
    onNavigateToDetail: (String, String, String?) -> Unit,
    viewModel: FolderDetailViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val itemFocusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    val lastFocusedItemKey = remember { mutableStateOf<String?>(null) }
    val gridState = rememberLazyGridState()
    val tabIndex = uiState.selectedTabIndex
    val tab = uiState.tabs.getOrNull(tabIndex)
    val firstTabFocusRequester = remember { FocusRequester() }
    val focusOnShow = remember { mutableStateOf(true) }

    // Restarts on a new tab or row. The flow emits pairs of last visible index and total count,
    // e.g. (37, 40), and passes them with the row to LoadMoreCollector, whose lambda asks for the
    // next page; loadMore itself ignores calls while a page loads or when the row has no more.
    LaunchedEffect(tabIndex, tab?.catalogRow) {
        snapshotFlow { (gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) to gridState.layoutInfo.totalItemsCount }
            .collect(LoadMoreCollector(tab?.catalogRow) { viewModel.loadMore(tabIndex) })
    }

    // Only at disposal, a GridFocusSaveEffect is built from the grid state and last focused key
    // and disposed at once; its callback stores the key in the view model, which the first-tab
    // effect below reads on return.
    DisposableEffect(Unit) { onDispose { GridFocusSaveEffect({ _, _, key -> viewModel.savedFocusItemKey = key }, gridState, lastFocusedItemKey).dispose() } }
    LaunchedEffect(tab) {
        val items = tab?.catalogRow?.items.orEmpty()
        // Grid keys are "<id>_<index>" (see the grid below), so the text after the last underscore
        // is the position: "abc_7" gives items[7]. A key without a number maps to -1, getOrNull
        // yields null and nothing is reported.
        snapshotFlow { lastFocusedItemKey.value }.collect { key -> items.getOrNull(key?.substringAfterLast('_')?.toIntOrNull() ?: -1)?.let(viewModel::onItemFocused) }
    }

    Column(modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background)) {
        Text(
            text = uiState.folder?.title.orEmpty(),
            color = SysalinTheme.colors.textPrimary,
            style = MaterialTheme.typography.headlineSmall
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            items(uiState.tabs.size) { index ->
                if (index == 0 && focusOnShow.value) LaunchedEffect(Unit) {
                    // Back from a title, focus returns to its poster; on the first show it takes the first tab.
                    val saved = viewModel.savedFocusItemKey?.let { key -> itemFocusRequesters.getOrPut(key) { FocusRequester() } }
                    // getOrPut stores the requester under the saved key in the map shared with the
                    // grid cells; with no saved key the first tab takes focus.
                    requestFocusLoop(saved ?: firstTabFocusRequester).also { focusOnShow.value = false }
                }
                FilterChip(
                    selected = index == tabIndex,
                    onClick = { viewModel.selectTab(index) },
                    modifier = if (index == 0) Modifier.focusRequester(firstTabFocusRequester) else Modifier,
                ) { Text(uiState.tabs[index].title) }
            }
        }
        if (tab != null) {
            val items = tab.catalogRow?.items.orEmpty()
            // Rebuilt on each recomposition for the current tab; no poster is marked watched here,
            // and a long press opens the poster options.
            val cell = FolderDetailTabbedGridItem(
                items = items,
                itemFocusRequesters = itemFocusRequesters,
                isItemWatched = { _: MetaPreview -> false },
                onNavigateToDetail = onNavigateToDetail,
                currentTab = tab,
                posterCardStyle = PosterCardStyle(),
                lastFocusedItemKey = lastFocusedItemKey,
                onItemLongPress = { item, addonBaseUrl -> viewModel.posterOptions.show(item, addonBaseUrl) },
            )
            when {
                // The error text replaces the grid only when nothing is loaded; a failed later
                // page keeps the titles already shown.
                tab.error != null && items.isEmpty() -> Text(text = tab.error, color = SysalinTheme.colors.error)
                else -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(PosterCardStyle().width),
                    state = gridState,
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(SysalinTheme.spacing.xl),
                ) {
                    // The index in the key keeps keys unique when merged pages repeat an id, e.g.
                    // "x_3" and "x_41".
                    items(count = items.size, key = { "${items[it].id}_$it" }) { index -> cell(this, index) }
                }
            }
        }
    }
    // Drawn outside the column and driven by the view model's posterOptions controller with the
    // view model's scope; Open details navigates with the item's id, API type and addon URL.
    PosterOptionsDialog(viewModel.posterOptions, viewModel.viewModelScope, onOpenDetails = { item, addonBaseUrl -> onNavigateToDetail(item.id, item.apiType, addonBaseUrl) })
}
