/*
 * Draws the library as one adaptive poster grid: a full-width header row of list tabs, list create
 * and edit buttons and sort chips, then at most one status item, the chosen list's entries, the
 * cloud files and the media-server shelves. LibraryViewModel supplies the list state and receives
 * the list actions, while LibraryServersViewModel supplies the shelves. Clicks that leave the
 * screen go out through the three navigation callbacks. The list editor and the poster-options
 * dialog are composed after the grid and work through the same LibraryViewModel.
 */
package com.sysalin.tv.ui.screens.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.Button
import androidx.tv.material3.FilterChip
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.core.cloud.CloudLibraryFile
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibraryListTab
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.GridContentCard
import com.sysalin.tv.ui.components.PosterCardStyle
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsDialog
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The library: the list tabs of the library's service, the chosen list's titles in the chosen
 * order, the media-server shelves, and the personal list editor.
 */
@Composable
fun LibraryScreen(
    onNavigateToDetail: (itemId: String, itemType: String, addonBaseUrl: String?) -> Unit,
    onNavigateToServerCatalog: (connectionId: String, libraryId: String) -> Unit,
    onPlayCloudFile: (file: CloudLibraryFile, url: String) -> Unit,
    viewModel: LibraryViewModel = hiltViewModel(),
    serversViewModel: LibraryServersViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so updates stop while the screen is below the started state
    // and resume with the latest value.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Null while the servers are loading; an empty list means no server library is selected.
    val shelves by serversViewModel.shelves.collectAsStateWithLifecycle()
    // Last focused item index per shelf row key, written by onItemFocused and read back by the
    // shelves; it is held with remember only, so unlike openedEntryId it is not saved.
    val focusedIndexes = remember { mutableMapOf<String, Int>() }
    // Its width sets the grid's column width and is shared by every card, so the cards and the
    // columns stay the same size.
    val posterStyle = PosterCardStyle()
    // The card a detail page was opened from takes the focus again on the return.
    var openedEntryId by rememberSaveable { mutableStateOf<String?>(null) }
    // Attached only to the card whose id equals openedEntryId, so at most one card holds this
    // requester.
    val openedEntryFocusRequester = remember { FocusRequester() }
    // False while openedEntryId is null or the entries have not loaded yet, for example right
    // after a return, while the list is fetched again.
    val openedEntryShown = state.entries.any { it.id == openedEntryId }
    // Keyed on the boolean, so focus is asked for only when the entry turns visible, not on every
    // recomposition.
    LaunchedEffect(openedEntryShown) {
        if (openedEntryShown) openedEntryFocusRequester.requestFocusAfterFrames()
    }

    // Adaptive columns fit as many poster widths as the screen allows, for example six columns
    // where six poster widths fit across.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(posterStyle.width),
        modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background),
        contentPadding = PaddingValues(SysalinTheme.spacing.xl),
    ) {
        // The header spans the full line, so it sits above the posters and is not placed in a
        // single column.
        item(span = { GridItemSpan(maxLineSpan) }) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                items(state.tabs, key = { it.key }) { tab ->
                    Button(onClick = TabSelectAction(viewModel::selectTab, tab)) { TabLabel(tab) }
                }
                // Only services that report canCreateLists show the create button; the app's own
                // library has a null listManagement and shows neither button.
                if (state.listManagement?.canCreateLists == true) {
                    item { Button(onClick = { viewModel.openListEditor() }) { Text(stringResource(R.string.library_list_create)) } }
                    // Edit appears only when the selected tab is a personal list, so other list
                    // types can't be opened in the editor.
                    state.tabs.firstOrNull { it.key == state.selectedListKey && it.type == LibraryListTab.Type.PERSONAL }?.let { tab ->
                        item { Button(onClick = { viewModel.openListEditor(tab) }) { Text(stringResource(R.string.library_list_edit)) } }
                    }
                }
                // One chip per sort mode, in enum order; the chip equal to state.sortMode is shown
                // as selected.
                items(LibrarySortMode.entries) { mode ->
                    FilterChip(selected = state.sortMode == mode, onClick = { viewModel.setSortMode(mode) }) {
                        Text(
                            stringResource(
                                when (mode) {
                                    LibrarySortMode.TITLE_ASCENDING -> R.string.library_sort_title_ascending
                                    LibrarySortMode.TITLE_DESCENDING -> R.string.library_sort_title_descending
                                    LibrarySortMode.LIST_ORDER -> R.string.library_sort_list_order
                                }
                            )
                        )
                    }
                }
            }
        }
        // The cloud library's states: loading, off (the app's own library, while empty), not signed in, empty.
        val singletons = ComposableSingletonsLibraryScreen
        // Only the first matching branch adds an item. While loading with entries already shown,
        // the entries stay and no spinner is added. In LOCAL mode this branch always matches, so
        // the connect and empty items never appear there, and the disabled item shows only when
        // there are no entries and cloudFiles is null.
        when {
            state.isLoading && state.entries.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }, content = singletons.getLoadingItem())
            state.sourceMode == LibrarySourceMode.LOCAL -> if (state.entries.isEmpty() && state.cloudFiles == null) item(span = { GridItemSpan(maxLineSpan) }, content = singletons.getDisabledItem())
            state.tabs.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }, content = singletons.getConnectItem())
            state.entries.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }, content = singletons.getEmptyItem())
        }
        // Entry keys and cloud keys carry different prefixes, so an entry and a cloud file with
        // the same id still get distinct keys in the grid.
        items(count = state.entries.size, key = { "entry_" + state.entries[it].id }) { index ->
            val entry = state.entries[index]
            // The click records the entry's id before navigating, so the return can put the focus
            // back on this card.
            GridContentCard(
                item = entry.toPreview(),
                onClick = {
                    openedEntryId = entry.id
                    onNavigateToDetail(entry.id, entry.type, entry.addonBaseUrl)
                },
                posterCardStyle = posterStyle,
                showLabel = true,
                focusRequester = if (entry.id == openedEntryId) openedEntryFocusRequester else null,
                onLongPress = { viewModel.posterOptions.show(entry.toPreview(), entry.addonBaseUrl.orEmpty()) },
            )
        }
        // A null cloud list adds no cards.
        val cloudFiles = state.cloudFiles.orEmpty()
        items(count = cloudFiles.size, key = { "cloud_" + cloudFiles[it].id }) { index ->
            val file = cloudFiles[index]
            // Cloud files have no metadata beyond an id and a name, so the card shows the name
            // under a preview of type "cloud"; the click asks the view model for a playback url
            // and passes it on with the file.
            GridContentCard(
                item = MetaPreview(id = file.id, apiType = "cloud", name = file.name),
                onClick = { viewModel.playCloudFile(file) { url -> onPlayCloudFile(file, url) } },
                posterCardStyle = posterStyle,
                showLabel = true,
            )
        }
        // The media servers' shelves; with no server library to show, no "Nothing on this server yet" either.
        if (shelves?.isEmpty() != true) libraryServerContent(
            shelves = shelves,
            posterCardStyle = posterStyle,
            rowInset = SysalinTheme.spacing.xl,
            focusTarget = null,
            focusedIndexes = focusedIndexes,
            onItemFocused = { rowKey, itemIndex -> focusedIndexes[rowKey] = itemIndex },
            isWatched = { false },
            onItemClick = { itemId, itemType, addonId -> onNavigateToDetail(itemId, itemType, addonId) },
            onSeeAll = { row -> onNavigateToServerCatalog(row.addonId.substringAfter(':'), row.catalogId) },
            onItemLongPress = { item, addonBaseUrl -> viewModel.posterOptions.show(item, addonBaseUrl) },
        )
    }

    // The editor dialog exists only while state.editor is non-null, so closing the editor removes
    // it.
    state.editor?.let { editor -> LibraryListEditorDialog(editor, state.error, viewModel) }
    // Composed on every pass; the dialog's work runs in the view model's scope, which outlives
    // this composition.
    PosterOptionsDialog(viewModel.posterOptions, viewModel.viewModelScope, onOpenDetails = { item, addonBaseUrl -> onNavigateToDetail(item.id, item.apiType, addonBaseUrl) })
}

/**
 * Both text fields are driven by the editor state in LibraryViewModel, and each keystroke is sent
 * back through updateEditor as a copy. The two editing flags are passed crosswise to the name and
 * description key handlers, so each handler can see the other field's flag. Submit stays disabled
 * while a request is pending, and the service's error is shown above the buttons.
 */
@Composable
private fun LibraryListEditorDialog(editor: LibraryListEditorState, error: String?, viewModel: LibraryViewModel) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val nameEditing = remember { mutableStateOf(false) }
    val descriptionEditing = remember { mutableStateOf(false) }
    // Dismissing the dialog and the close button both call closeListEditor.
    SysalinDialog(
        onDismiss = viewModel::closeListEditor,
        title = stringResource(
            if (editor.mode == LibraryListEditorState.Mode.CREATE) R.string.library_list_create else R.string.library_list_edit
        ),
    ) {
        // The value comes only from the editor state, so typed text appears after the view model
        // stores it.
        OutlinedTextField(
            value = editor.name,
            onValueChange = { name -> viewModel.updateEditor { it.copy(name = name) } },
            label = { Text(stringResource(R.string.library_list_name_label)) },
            singleLine = true,
            modifier = Modifier.onPreviewKeyEvent(NameFieldKeyHandler(keyboardController, nameEditing, descriptionEditing)),
        )
        // Reads the current value of the view model's state at this composition rather than the
        // value collected in LibraryScreen.
        if (viewModel.uiState.value.listManagement?.supportsDescription == true) {
            OutlinedTextField(
                value = editor.description,
                onValueChange = { text -> viewModel.updateEditor { it.copy(description = text) } },
                label = { Text(stringResource(R.string.library_list_description_label)) },
                modifier = Modifier.onPreviewKeyEvent(DescriptionFieldKeyHandler(keyboardController, descriptionEditing, nameEditing)),
            )
        }
        // One row per privacy value, in enum order, in a fixed 120 dp column that scrolls when the
        // rows don't fit.
        val privacyOptions = LibraryListPrivacy.entries
        LazyColumn(modifier = Modifier.height(120.dp), verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs)) {
            items(privacyOptions.size) { index ->
                PrivacyListItem(privacyOptions, index, editor, editor.pending) { privacy ->
                    viewModel.updateEditor { it.copy(privacy = privacy) }
                }
            }
        }
        // The service's refusal, e.g. a service without personal lists.
        error?.let { Text(it, color = SysalinTheme.colors.error) }
        // Submit and close sit side by side below the privacy list.
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            // Disabled while a request is pending, so a second press can't send the list twice.
            Button(onClick = viewModel::submitListEditor, enabled = !editor.pending) {
                Text(stringResource(if (editor.mode == LibraryListEditorState.Mode.CREATE) R.string.library_list_create else R.string.library_list_edit))
            }
            // Close stays enabled even while a request is pending.
            Button(onClick = viewModel::closeListEditor) { Text(stringResource(R.string.library_list_close)) }
        }
    }
}

/**
 * Converts the rating to a Double, so a missing rating stays null.
 */
private fun LibraryEntry.toPreview(): MetaPreview = MetaPreview(
    id = id,
    apiType = type,
    name = name,
    poster = poster,
    posterShape = posterShape,
    background = background,
    logo = logo,
    description = description,
    releaseInfo = releaseInfo,
    imdbRating = imdbRating?.toDouble(),
    genres = genres,
)
