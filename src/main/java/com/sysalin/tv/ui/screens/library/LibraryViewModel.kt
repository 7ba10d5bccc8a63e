/*
 * Drives the library screen from the profile's library source and merges three feeds into one
 * LibraryUiState: a tracking service's tabbed lists, the app's own library and the cloud files.
 * Each new source mode resolves the provider again, refreshes its lists and subscribes to its
 * tabs. Each tabs emission settles the selected key and loads that tab's entries through a single
 * cancellable job. Entries written into the state are either sorted by the current sort mode or
 * empty. The list editor is a nullable sub-state that is opened, transformed and submitted here,
 * and it is cleared only after a successful submit and refresh.
 */
package com.sysalin.tv.ui.screens.library

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.cloud.CloudLibraryFile
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore
import com.sysalin.tv.core.cloud.CloudLibraryRepository
import com.sysalin.tv.core.player.ExternalPlaybackTracker
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingLibraryProvider
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry
import com.sysalin.tv.core.tracking.trackingProviderId
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.LibraryPreferences
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibraryListTab
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.domain.repository.LibraryRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The library of a tracking service (the one the profile's library source names): its list tabs,
 * the titles of the chosen list in the chosen order, and creating or editing personal lists.
 */
@HiltViewModel
class LibraryViewModel @Inject constructor(
    internal val libraryRepository: LibraryRepository,
    private val cloudLibraryRepository: CloudLibraryRepository,
    private val cloudLibraryPlaybackSessionStore: CloudLibraryPlaybackSessionStore,
    private val externalPlaybackTracker: ExternalPlaybackTracker,
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    private val metaRepository: MetaRepository,
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val libraryPreferences: LibraryPreferences,
    private val authManager: AuthManager,
    private val trackingLibraryProviderRegistry: TrackingLibraryProviderRegistry,
    private val watchProgressRepository: WatchProgressRepository,
    private val watchedSeriesStateHolder: WatchedSeriesStateHolder,
    private val profileManager: ProfileManager,
    val posterOptions: PosterOptionsController,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * The single source of screen state. Every write goes through update {}, so copies made by
     * concurrent coroutines do not overwrite each other.
     */
    internal val _uiState = MutableStateFlow(LibraryUiState())
    val uiState: StateFlow<LibraryUiState> = _uiState.asStateFlow()

    /**
     * Set by the source-mode flow, and null when the mode's id matches no registered provider.
     * loadEntries and submitListEditor read it at call time.
     */
    private var provider: TrackingLibraryProvider? = null
    /**
     * The only entry load allowed in flight. It is cancelled before each new load, so a slower
     * result from an earlier tab cannot land.
     */
    private var loadJob: Job? = null

    init {
        @OptIn(ExperimentalCoroutinesApi::class)
        viewModelScope.launch {
            // flatMapLatest cancels the previous provider's tab collection when the mode changes.
            // The side effects in this lambda run once per mode emission.
            libraryPreferences.librarySourceMode.flatMapLatest { mode ->
                val found = trackingLibraryProviderRegistry.provider(mode.trackingProviderId())
                provider = found
                // listManagement is null when no provider exists, so list creation and editing are
                // unavailable in that case.
                _uiState.update {
                    it.copy(
                        sourceMode = mode,
                        listManagement = found?.let { LibraryListManagement(canCreateLists = true, supportsDescription = true) },
                    )
                }
                // The refresh runs in its own coroutine so the tabs flow is returned at once.
                // Lists read by the refresh arrive through listTabs.
                found?.let(::refreshLists)
                // Without a provider, an empty tab list is emitted, so the collector clears the
                // tabs and the selection.
                found?.listTabs ?: flowOf(emptyList<LibraryListTab>())
            }.collectLatest { tabs ->
                val selected = _uiState.value.selectedListKey?.takeIf { key -> tabs.any { it.key == key } } ?: tabs.firstOrNull()?.key
                // Keeps the previous key if it is still among the new tabs, otherwise takes the
                // first tab. Example: with b selected, tabs [b, c] keep b, tabs [c] pick c, and no
                // tabs give null, so nothing loads.
                _uiState.update { it.copy(tabs = tabs, selectedListKey = selected) }
                // The selected tab reloads on every tabs emission, even when the selection did not
                // change.
                selected?.let(::loadEntries)
            }
        }
        // The app's own library has no tabs: its titles are shown while it is the source.
        @OptIn(ExperimentalCoroutinesApi::class)
        viewModelScope.launch {
            // Only LOCAL emits library items. Other modes switch to emptyFlow, so this collector
            // stops writing entries while they are active.
            libraryPreferences.librarySourceMode.flatMapLatest { mode ->
                if (mode == LibrarySourceMode.LOCAL) libraryRepository.libraryItems else emptyFlow()
            }.collect { entries -> _uiState.update { it.copy(entries = sorted(entries, it)) } }
        }
        // The cloud library: the debrid accounts' files while a TorBox or Premiumize key is set.
        viewModelScope.launch {
            // cloudFiles is null while disabled, which tells "no cloud library" apart from an
            // empty one. collectLatest drops a pending read when the flag changes again.
            cloudLibraryRepository.isEnabled.collectLatest { enabled ->
                _uiState.update { it.copy(cloudFiles = if (enabled) cloudLibraryRepository.files() else null) }
            }
        }
    }

    /** Opens [file] in the player ([open] with its url) as the cloud library's playback session. */
    fun playCloudFile(file: CloudLibraryFile, open: (url: String) -> Unit) {
        // Runs in viewModelScope, so a ViewModel that is cleared before the url arrives never
        // calls open.
        viewModelScope.launch {
            // With no playback url, nothing is recorded and the player is not opened.
            val url = cloudLibraryRepository.playbackUrl(file) ?: return@launch
            // The session is recorded before open runs, and only for a file that has a url.
            cloudLibraryPlaybackSessionStore.current = file
            open(url)
        }
    }

    /** Where the library reads and writes: the app's own library or a tracking service's lists. */
    fun setSourceMode(mode: LibrarySourceMode) {
        // Only persists the choice. The init collectors react to the new value and update the
        // state.
        viewModelScope.launch { libraryPreferences.setLibrarySourceMode(mode) }
    }

    fun selectTab(key: String) {
        // Choosing the tab that is already selected is a no-op and does not reload.
        if (key == _uiState.value.selectedListKey) return
        // Clears the entries so the previous tab's titles never show under the new tab while it
        // loads.
        _uiState.update { it.copy(selectedListKey = key, entries = emptyList()) }
        loadEntries(key)
    }

    fun setSortMode(mode: LibrarySortMode) {
        // Sorts with a copy that carries the new mode, because it still holds the old sortMode.
        _uiState.update { it.copy(sortMode = mode, entries = sorted(it.entries, it.copy(sortMode = mode))) }
    }

    private fun loadEntries(tabKey: String) {
        // Without a provider there is nothing to load, and isLoading is left untouched.
        val current = provider ?: return
        loadJob?.cancel()
        // Clears any earlier error, including one from refreshLists.
        _uiState.update { it.copy(isLoading = true, error = null) }
        loadJob = viewModelScope.launch {
            try {
                val entries = current.listItems(tabKey)
                // A result is applied only while its tab is still selected. A null selection only
                // ends loading, and a different selected tab leaves the state to that tab's own
                // load.
                _uiState.update { state ->
                    if (state.selectedListKey == null) {
                        state.copy(isLoading = false)
                    } else if (state.selectedListKey != tabKey) state else state.copy(entries = sorted(entries, state), isLoading = false)
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer load is not reported as an error.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    // The message falls back to the exception's class name when it has none.
                    if (it.selectedListKey == null) it.copy(isLoading = false) else it.copy(isLoading = false, error = e.message ?: e.javaClass.simpleName)
                }
            }
        }
    }

    /** Reads the service's lists again, the tabs with them; a failure shows as the screen's error. */
    private fun refreshLists(provider: TrackingLibraryProvider) {
        viewModelScope.launch {
            try {
                provider.refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Refresh failures share the same error field as entry loads, and the last one
                // written wins.
                _uiState.update { it.copy(error = e.message ?: e.javaClass.simpleName) }
            }
        }
    }

    /** Title order (either way) or the list's own order, ties broken by title and then id. */
    private fun sorted(entries: List<LibraryEntry>, state: LibraryUiState): List<LibraryEntry> {
        // sortedWith is stable, so entries that compare equal keep their incoming order.
        val comparator: Comparator<LibraryEntry> = when (state.sortMode) {
            LibrarySortMode.TITLE_ASCENDING -> ThenByIdFirst(TitleSortAscending())
            LibrarySortMode.TITLE_DESCENDING -> ThenByIdSecond(TitleSortDescending())
            // The list-order comparator is built from the current state, so it is rebuilt on every
            // sort.
            LibrarySortMode.LIST_ORDER -> ThenByIdThird(ThenByTitleOne(ListRankComparator(state), String.CASE_INSENSITIVE_ORDER))
        }
        return entries.sortedWith(comparator)
    }

    fun openListEditor(tab: LibraryListTab? = null) {
        // A null tab opens a blank CREATE form, and a tab opens an EDIT form prefilled from it.
        _uiState.update {
            it.copy(
                editor = if (tab == null) {
                    LibraryListEditorState(mode = LibraryListEditorState.Mode.CREATE)
                } else {
                    // The list id prefers the tab's listKey over its key. A missing privacy
                    // defaults to PRIVATE and a missing description to empty text.
                    LibraryListEditorState(
                        mode = LibraryListEditorState.Mode.EDIT,
                        listId = tab.listKey ?: tab.key,
                        name = tab.title,
                        description = tab.description.orEmpty(),
                        privacy = tab.privacy ?: LibraryListPrivacy.PRIVATE,
                    )
                }
            )
        }
    }

    fun updateEditor(transform: (LibraryListEditorState) -> LibraryListEditorState) {
        // The transform is skipped when no editor is open, so edits that arrive after closing are
        // dropped.
        _uiState.update { state -> state.copy(editor = state.editor?.let(transform)) }
    }

    /**
     * Discards unsaved edits, including those of a submit still pending.
     */
    fun closeListEditor() = _uiState.update { it.copy(editor = null) }

    /** Creates or updates the list on the service, then reads the tabs again. */
    fun submitListEditor() {
        // Reads the editor once, so the submit uses the values present at the press.
        val editor = _uiState.value.editor ?: return
        val name = editor.name.trim()
        // Names that are blank after trimming are refused, and pending blocks a second submit
        // while one is running.
        if (name.isEmpty() || editor.pending) return
        // pending is set before the launch, so a repeated press hits the guard above.
        updateEditor { it.copy(pending = true) }
        viewModelScope.launch {
            try {
                // Passes the trimmed name and the source mode current at launch.
                submitLibraryEditor(editor, name, _uiState.value.sourceMode)
                // A failure in this refresh also lands in the catch below and keeps the editor
                // open, even though the list was already saved.
                provider?.refresh()
                // The editor closes only after both the save and the refresh succeed.
                _uiState.update { it.copy(editor = null) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Keeps the user's input and clears pending so the form can be submitted again.
                _uiState.update { it.copy(error = e.message ?: e.javaClass.simpleName, editor = it.editor?.copy(pending = false)) }
            }
        }
    }
}
