package com.sysalin.tv.ui.screens.search

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.data.local.DiscoverSelectionDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.SearchHistoryDataStore
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.CatalogDescriptor
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.model.skipStep
import com.sysalin.tv.domain.model.stableKey
import com.sysalin.tv.domain.model.supportsExtra
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.CatalogRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Search across the installed addons: every catalog that takes a "search" extra is asked for the
 * query, each answer becomes a result row (in addon and catalog order), rows page on demand, and
 * typing fills live suggestions from the same catalogs.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val addonRepository: AddonRepository,
    internal val catalogRepository: CatalogRepository,
    private val metaRepository: MetaRepository,
    private val discoverSelectionDataStore: DiscoverSelectionDataStore,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val searchHistoryDataStore: SearchHistoryDataStore,
    private val watchProgressRepository: WatchProgressRepository,
    private val watchedSeriesStateHolder: WatchedSeriesStateHolder,
    val posterOptions: PosterOptionsController,
    private val serverCatalog: ServerCatalog,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    internal val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /** The result rows of the current search by [stableKey]; pages merge into them. */
    internal val catalogsMap: MutableMap<String, CatalogRow> = ConcurrentHashMap()

    /** Row order of the current search: the target's position among the searchable catalogs. */
    private val rowOrder = ConcurrentHashMap<String, Int>()

    /** Grows with every search, so answers of a replaced search are dropped. */
    @Volatile
    private var generation = 0L
    private var searchJob: Job? = null
    private var suggestionsJob: Job? = null
    private var rowsUpdateJob: Job? = null
    private val backdropCache = ConcurrentHashMap<String, String>()
    private val prefetchedMeta = ConcurrentHashMap.newKeySet<String>()

    /** Series the profile watched to the end, for the watched mark on results. */
    val watchedSeriesIds: StateFlow<Set<String>> = watchedSeriesStateHolder.fullyWatchedSeriesIds

    /** Movies the profile finished. */
    val watchedMovieIds: StateFlow<Set<String>> = watchProgressRepository.watchedMovieIds
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    /** Discover's catalog last chosen (its row key), kept for the profile. */
    val discoverSelection: StateFlow<String?> = discoverSelectionDataStore.selectedCatalogKey
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun selectDiscoverCatalog(key: String) {
        viewModelScope.launch { discoverSelectionDataStore.setSelectedCatalogKey(key) }
    }

    init {
        viewModelScope.launch {
            searchHistoryDataStore.recentSearches.collect { recent -> _uiState.update { it.copy(recentSearches = recent) } }
        }
    }

    /** Scroll (first index, offset) per row, kept across trips to the detail screen. */
    val savedRowScrollPositions: MutableMap<String, Pair<Int, Int>> = mutableMapOf()
    var savedFocusRowKey: String? = null
    var savedFocusItemIndex: Int = -1
    var hasSavedSearchFocus: Boolean = false
        private set

    fun onEvent(event: SearchEvent) {
        when (event) {
            is SearchEvent.QueryChanged -> onQueryChanged(event.query)
            SearchEvent.Submit -> search(_uiState.value.query)
            is SearchEvent.LoadMoreCatalog -> loadMoreCatalog(event.catalogId, event.addonId, event.apiType)
            SearchEvent.ClearRecentSearches -> viewModelScope.launch { searchHistoryDataStore.clear() }
        }
    }

    private fun onQueryChanged(query: String) {
        _uiState.update { it.copy(query = query, suggestions = if (query.isBlank()) emptyList() else it.suggestions) }
        suggestionsJob?.cancel()
        val trimmed = query.trim()
        if (trimmed.length < MIN_SUGGESTION_LENGTH) return
        suggestionsJob = viewModelScope.launch {
            delay(SUGGESTION_DEBOUNCE_MS)
            val targets = searchTargets()
            val namesByCatalog = ConcurrentHashMap<Int, List<String>>()
            val queryLower = trimmed.lowercase()
            targets.forEachIndexed { index, (addon, catalog) ->
                launch {
                    loadCatalogSuggestions(addon, catalog, trimmed, namesByCatalog, index, targets, queryLower)
                }
            }
        }
    }

    /** Searches every searchable catalog for [rawQuery]; a blank query clears the results. */
    fun search(rawQuery: String) {
        val query = rawQuery.trim()
        searchJob?.cancel()
        suggestionsJob?.cancel()
        val gen = ++generation
        catalogsMap.clear()
        rowOrder.clear()
        if (query.isEmpty()) {
            _uiState.update { it.copy(submittedQuery = "", catalogRows = emptyList(), isSearching = false) }
            return
        }
        _uiState.update {
            it.copy(
                submittedQuery = query,
                catalogRows = emptyList(),
                isSearching = true,
                suggestions = emptyList(),
                error = null,
            )
        }
        searchJob = viewModelScope.launch {
            searchHistoryDataStore.addSearch(query, MAX_RECENT_SEARCHES)
            val targets = searchTargets()
            val jobs = targets.mapIndexed { index, (addon, catalog) ->
                launch { searchCatalog(addon, catalog, query, gen, index) }
            }
            jobs.forEach { it.join() }
            if (isCurrentSearch(gen, query)) {
                publishRows()
                _uiState.update { it.copy(isSearching = false) }
            }
        }
    }

    private suspend fun searchCatalog(addon: Addon, catalog: CatalogDescriptor, query: String, gen: Long, index: Int) {
        try {
            catalogRepository.getCatalog(
                addonBaseUrl = addon.baseUrl,
                addonId = addon.id,
                addonName = addon.displayName,
                catalogId = catalog.id,
                catalogName = catalog.name,
                type = catalog.apiType,
                skip = 0,
                extraArgs = mapOf("search" to query),
                supportsSkip = catalog.skipStep(),
                feedRequestScreen = CustomPosterScreen.SEARCH,
            ).collect { result ->
                if (result is NetworkResult.Success && isCurrentSearch(gen, query) && result.data.items.isNotEmpty()) {
                    val key = result.data.stableKey()
                    rowOrder[key] = index
                    catalogsMap[key] = result.data
                    scheduleCatalogRowsUpdate()
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // One failing addon leaves the other rows.
        }
    }

    /** Catalogs that take a "search" extra, in addon order. */
    private suspend fun searchTargets(): List<Pair<Addon, CatalogDescriptor>> =
        addonRepository.getInstalledAddons().first().enabledAddons().flatMap { addon ->
            addon.catalogs.filter { it.supportsExtra("search") }.map { addon to it }
        }

    private fun loadMoreCatalog(catalogId: String, addonId: String, apiType: String) {
        val query = _uiState.value.submittedQuery
        val gen = generation
        val entry = catalogsMap.entries.firstOrNull { (_, row) ->
            row.catalogId == catalogId && row.addonId == addonId && row.apiType == apiType
        } ?: return
        val (key, row) = entry
        if (row.isLoading || !row.hasMore) return
        catalogsMap[key] = row.copy(isLoading = true)
        scheduleCatalogRowsUpdate()
        viewModelScope.launch {
            try {
                catalogRepository.getCatalog(
                    addonBaseUrl = row.addonBaseUrl,
                    addonId = row.addonId,
                    addonName = row.addonName,
                    catalogId = row.catalogId,
                    catalogName = row.catalogName,
                    type = row.apiType,
                    skip = row.currentPage,
                    extraArgs = row.extraArgs,
                    supportsSkip = row.supportsSkip,
                    feedRequestScreen = CustomPosterScreen.SEARCH,
                ).collect(LoadMoreCatalogCollector(this@SearchViewModel, gen, query, key))
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                clearRowLoading(key, gen, query)
            }
        }
    }

    internal fun isCurrentSearch(gen: Long, query: String): Boolean =
        gen == generation && query == _uiState.value.submittedQuery

    internal fun clearRowLoading(key: String, gen: Long, query: String) {
        if (!isCurrentSearch(gen, query)) return
        val row = catalogsMap[key] ?: return
        catalogsMap[key] = row.copy(isLoading = false)
        scheduleCatalogRowsUpdate()
    }

    /** Coalesces row updates that arrive close together into one state change. */
    internal fun scheduleCatalogRowsUpdate() {
        if (rowsUpdateJob?.isActive == true) return
        rowsUpdateJob = viewModelScope.launch {
            delay(ROWS_UPDATE_DELAY_MS)
            publishRows()
        }
    }

    private fun publishRows() {
        val rows = catalogsMap.entries
            .sortedBy { rowOrder[it.key] ?: Int.MAX_VALUE }
            .map { it.value }
        rows.forEach { row -> row.items.forEach { item -> item.backdropUrl?.let { backdropCache[cacheKey(item.id, item.apiType)] = it } } }
        _uiState.update { it.copy(catalogRows = rows) }
    }

    fun getCachedBackdrop(id: String, type: String): String? = backdropCache[cacheKey(id, type)]

    fun showPosterOptions(item: MetaPreview) {
        val row = catalogsMap.values.firstOrNull { row -> row.items.any { it.id == item.id } }
        posterOptions.show(item, row?.addonBaseUrl.orEmpty())
    }

    fun setHasSavedSearchFocus(value: Boolean) {
        hasSavedSearchFocus = value
    }

    /** Loads the focused title's meta ahead, once, so its detail page opens from the cache. */
    fun prefetchMetaOnFocus(id: String, rawType: String) {
        if (!prefetchedMeta.add(cacheKey(id, rawType))) return
        viewModelScope.launch {
            try {
                metaRepository.getMetaFromAllAddons(rawType, id).first { it !is NetworkResult.Loading }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                prefetchedMeta.remove(cacheKey(id, rawType))
            }
        }
    }

    private fun cacheKey(id: String, type: String) = "${type.trim().lowercase()}:$id"

    private companion object {
        const val MIN_SUGGESTION_LENGTH = 2
        const val SUGGESTION_DEBOUNCE_MS = 300L
        const val ROWS_UPDATE_DELAY_MS = 50L
        const val MAX_RECENT_SEARCHES = 10
    }
}

/** The names of every catalog's answer, catalog by catalog, each name once (ignoring case). */
internal fun mergedCatalogNames(namesByCatalog: Map<Int, List<String>>, catalogCount: Int): List<String> =
    (0 until catalogCount).flatMap { namesByCatalog[it].orEmpty() }.distinctBy { it.trim().lowercase() }

/**
 * Names that contain the query, best first: an exact match, then a name that starts with it, then
 * a word that starts with it, then any other match; ties keep their order.
 */
internal fun rankedSuggestions(names: List<String>, queryLower: String): List<String> =
    names.mapNotNull { name ->
        val lower = name.trim().lowercase()
        val score = when {
            lower == queryLower -> 0
            lower.startsWith(queryLower) -> 1
            lower.split(' ').any { it.startsWith(queryLower) } -> 2
            lower.contains(queryLower) -> 3
            else -> return@mapNotNull null
        }
        name.trim() to score
    }
        .sortedWith(RankedSuggestionComparator<String>())
        .map { it.first }
        .take(MAX_SUGGESTIONS)

private const val MAX_SUGGESTIONS = 8
