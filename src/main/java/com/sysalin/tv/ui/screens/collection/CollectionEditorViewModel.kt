/*
 * Holds an editable copy of one collection folder in a single StateFlow and writes it to storage
 * only on save. The init coroutine loads the folder named by the route, or makes a new one with a
 * random UUID. It also loads every catalog of the enabled addons and records for each whether a
 * genre is required and which genres it offers. Every folder edit goes through updateFolder, which
 * also clears saved. TMDB search and Trakt lookups run in viewModelScope and report back through
 * tmdbResults and traktError.
 */
package com.sysalin.tv.ui.screens.collection

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.sync.CollectionSyncService
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver
import com.sysalin.tv.core.trakt.TraktPublicListSourceResolver
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.data.remote.api.TmdbCollectionSearchResult
import com.sysalin.tv.domain.model.AddonCatalogCollectionSource
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.domain.model.CollectionSource
import com.sysalin.tv.domain.model.TmdbCollectionSource
import com.sysalin.tv.domain.model.collectionCatalogKey
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.repository.AddonRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** An addon catalog a folder can take titles from. */
data class EditorCatalog(
    val addonId: String,
    val addonName: String,
    val type: String,
    val catalogId: String,
    val catalogName: String,
    /** The catalog answers only with a genre chosen. */
    val genreRequired: Boolean,
    val genreOptions: List<String>?,
)

/** How a TMDB source is picked: a TMDB collection (film series). */
enum class TmdbBuilderMode { COLLECTION }

/**
 * saved turns true only after save finishes and goes back to false with the next folder edit.
 */
data class CollectionEditorUiState(
    val folder: CollectionFolder = CollectionFolder(id = "", title = ""),
    val isNew: Boolean = true,
    /** Catalogs of the installed addons. */
    val availableCatalogs: List<EditorCatalog> = emptyList(),
    /** The same catalogs by collectionCatalogKey, for sources whose catalog id carries extras. */
    val addonCatalogInfoByKey: Map<String, EditorCatalog> = emptyMap(),
    val tmdbBuilderMode: TmdbBuilderMode = TmdbBuilderMode.COLLECTION,
    /** TMDB collections the last search found, to add as sources. */
    val tmdbResults: List<TmdbCollectionSearchResult> = emptyList(),
    val traktError: Boolean = false,
    val saved: Boolean = false,
)

/**
 * Edits one collection folder (the route's "folderId", or a new folder without it): its title and
 * its sources — addon catalogs (with a genre), TMDB collections and public Trakt lists — in order.
 * Nothing is stored until [save].
 */
@HiltViewModel
class CollectionEditorViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle,
    private val collectionsDataStore: CollectionsDataStore,
    private val addonRepository: AddonRepository,
    private val tmdbCollectionSourceResolver: TmdbCollectionSourceResolver,
    private val traktPublicListSourceResolver: TraktPublicListSourceResolver,
    private val collectionSyncService: CollectionSyncService,
) : ViewModel() {

    /**
     * Null when the route carries no folder id.
     */
    private val folderId: String? = savedStateHandle.get<String>(KEY_FOLDER_ID)

    private val _uiState = MutableStateFlow(CollectionEditorUiState())
    val uiState: StateFlow<CollectionEditorUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // An id that matches no stored folder is treated like no id, and a fresh folder is
            // created.
            val existing = folderId?.let { id -> collectionsDataStore.collections.first().firstOrNull { it.id == id } }
            // Only enabled addons are used, and each of their catalogs becomes one EditorCatalog.
            // The genre extra is found by name regardless of case; without one, the catalog needs
            // no genre and offers none.
            val catalogs = addonRepository.getInstalledAddons().first().enabledAddons().flatMap { addon ->
                addon.catalogs.map { catalog ->
                    val genre = catalog.extra.firstOrNull { it.name.equals("genre", ignoreCase = true) }
                    // An empty list of genre options is stored as null.
                    EditorCatalog(
                        addonId = addon.id,
                        addonName = addon.displayName,
                        type = catalog.apiType,
                        catalogId = catalog.id,
                        catalogName = catalog.name,
                        genreRequired = genre?.isRequired == true,
                        genreOptions = genre?.options?.takeIf { it.isNotEmpty() },
                    )
                }
            }
            // A new folder gets a random id, so save cannot match it to any stored folder and
            // appends it.
            _uiState.update {
                it.copy(
                    folder = existing ?: CollectionFolder(id = UUID.randomUUID().toString(), title = ""),
                    isNew = existing == null,
                    availableCatalogs = catalogs,
                    addonCatalogInfoByKey = catalogs.associateBy { c -> collectionCatalogKey(c.addonId, c.type, c.catalogId) },
                )
            }
        }
    }

    /**
     * The title is stored untrimmed here; save trims it.
     */
    fun setTitle(title: String) = updateFolder { it.copy(title = title) }

    fun setTmdbBuilderMode(mode: TmdbBuilderMode) = _uiState.update { it.copy(tmdbBuilderMode = mode) }

    /**
     * A source equal to one already in the folder is ignored by addSource, so the same catalog
     * with the same genre is added only once.
     */
    fun addCatalogSource(catalog: EditorCatalog, genre: String? = null) =
        addSource(AddonCatalogCollectionSource(catalog.addonId, catalog.type, catalog.catalogId, genre))

    /**
     * An index outside the list or a source of another type leaves the sources unchanged, but the
     * edit still clears saved.
     */
    fun setSourceGenre(index: Int, genre: String?) = updateFolder { folder ->
        val source = folder.sources.getOrNull(index) as? AddonCatalogCollectionSource ?: return@updateFolder folder
        folder.copy(sources = folder.sources.toMutableList().apply { set(index, source.copy(genre = genre)) })
    }

    fun searchTmdbCollections(query: String) {
        // Blank queries return early, so the earlier results stay.
        if (query.isBlank()) return
        viewModelScope.launch {
            // The results replace the previous list entirely, even when the new list is empty.
            val found = tmdbCollectionSourceResolver.search(query.trim())
            _uiState.update { it.copy(tmdbResults = found) }
        }
    }

    /**
     * The hit's own name wins over the fallback title.
     */
    fun addTmdbCollection(result: TmdbCollectionSearchResult, title: String) =
        addSource(TmdbCollectionSource(result.id, result.name ?: title))

    /** Adds the public Trakt list the address names; [CollectionEditorUiState.traktError] when none. */
    fun addTraktList(address: String) {
        viewModelScope.launch {
            val source = traktPublicListSourceResolver.resolve(address)
            // A failed lookup sets traktError. A success clears it and adds the source unless an
            // equal one is already there.
            if (source == null) {
                _uiState.update { it.copy(traktError = true) }
            } else {
                _uiState.update { it.copy(traktError = false) }
                addSource(source)
            }
        }
    }

    /**
     * moveSourceUp(2) swaps the rows at index 1 and 2.
     */
    fun moveSourceUp(index: Int) = moveSource(index, -1)

    fun moveSourceDown(index: Int) = moveSource(index, 1)

    /**
     * An index outside the list is ignored, and filterIndexed drops only that one row.
     */
    fun removeCatalogSource(index: Int) = updateFolder { folder ->
        if (index !in folder.sources.indices) folder else folder.copy(sources = folder.sources.filterIndexed { i, _ -> i != index })
    }

    /** Stores the folder (new ones at the end) and syncs; a folder needs a title. */
    fun save() {
        // Trimming happens before the empty check, so a title made only of spaces is refused.
        val folder = _uiState.value.folder.let { it.copy(title = it.title.trim()) }
        if (folder.title.isEmpty()) return
        viewModelScope.launch {
            // The stored list is read at save time, so folders changed elsewhere since init are
            // kept.
            val folders = collectionsDataStore.collections.first()
            // An existing folder keeps its place in the list; a new one is appended at the end.
            val next = if (folders.any { it.id == folder.id }) {
                folders.map { if (it.id == folder.id) folder else it }
            } else {
                folders + folder
            }
            collectionsDataStore.setCollections(next)
            // The push is started only after setCollections returns.
            collectionSyncService.triggerPush()
            // The trimmed folder becomes the state, and isNew turns false.
            _uiState.update { it.copy(folder = folder, isNew = false, saved = true) }
        }
    }

    private fun addSource(source: CollectionSource) = updateFolder { folder ->
        if (source in folder.sources) folder else folder.copy(sources = folder.sources + source)
    }

    /**
     * Removes the row first and then inserts it at the target. Trace [A, B, C] with index 0 and by
     * 1: removeAt(0) leaves [B, C], and add(1, A) gives [B, A, C].
     */
    private fun moveSource(index: Int, by: Int) = updateFolder { folder ->
        val to = index + by
        if (index !in folder.sources.indices || to !in folder.sources.indices) folder
        else folder.copy(sources = folder.sources.toMutableList().apply { add(to, removeAt(index)) })
    }

    private fun updateFolder(transform: (CollectionFolder) -> CollectionFolder) {
        // Every folder change, even one that changes nothing, resets saved to false.
        _uiState.update { it.copy(folder = transform(it.folder), saved = false) }
    }

    companion object {
        const val KEY_FOLDER_ID = "folderId"
    }
}
