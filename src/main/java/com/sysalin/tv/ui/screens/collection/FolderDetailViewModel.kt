/*
 * Loads a collection folder for FolderDetailScreen. At start it finds the folder named by the
 * route's id in CollectionsDataStore, makes one FolderTab per source and loads every tab's first
 * page concurrently; loadMore adds later pages. loadPage picks a fetcher by source kind, filters
 * the page by the hide-unreleased preference, merges it into the tab's row and rebuilds a
 * Home-style rows state that carries the MDBList ratings fetched so far. Focus on a poster
 * prefetches its meta once and starts a rating load for the selected row. All state changes go
 * through _uiState.update, directly or via updateTab.
 */
package com.sysalin.tv.ui.screens.collection

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.trakt.TraktPublicListSourceResolver
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.data.repository.MDBListRepository
import com.sysalin.tv.data.trailer.TrailerService
import com.sysalin.tv.domain.model.AddonCatalogCollectionSource
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.domain.model.CollectionSource
import com.sysalin.tv.domain.model.MDBListRating
import com.sysalin.tv.domain.model.MDBListSettings
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.legacyKey
import com.sysalin.tv.domain.model.TmdbCollectionSource
import com.sysalin.tv.domain.model.TraktCollectionSource
import com.sysalin.tv.domain.model.catalogTypesMatch
import com.sysalin.tv.domain.model.mergeCatalogPage
import com.sysalin.tv.domain.model.skipStep
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.CatalogRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController
import com.sysalin.tv.ui.screens.home.HomeUiState
import com.sysalin.tv.ui.screens.home.ModernHomePresentationState
import com.sysalin.tv.ui.screens.home.buildModernRows
import com.sysalin.tv.ui.util.asStable
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** One source of a folder, shown as a tab: its titles once loaded. */
data class FolderTab(
    val title: String,
    val source: CollectionSource,
    val catalogRow: CatalogRow? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
)

/**
 * Tabs keep the order of folder.sources, so a tab index is also a source index.
 */
data class FolderDetailUiState(
    val folder: CollectionFolder? = null,
    val tabs: List<FolderTab> = emptyList(),
    val selectedTabIndex: Int = 0,
    /** The loaded tabs as Home's modern rows, with the MDBList ratings fetched so far. */
    val followLayoutHomeState: FolderFollowLayoutState? = null,
)

data class FolderFollowLayoutState(val modernHomePresentation: ModernHomePresentationState)

/**
 * A collection folder opened from Home: one tab per source (an addon catalog, a TMDB collection, a Trakt list),
 * each loaded on its own and paged on demand. The route gives [KEY_FOLDER_ID].
 */
@HiltViewModel
class FolderDetailViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle,
    private val collectionsDataStore: CollectionsDataStore,
    private val addonRepository: AddonRepository,
    private val catalogRepository: CatalogRepository,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val watchProgressRepository: WatchProgressRepository,
    private val watchedSeriesStateHolder: WatchedSeriesStateHolder,
    private val tmdbService: TmdbService,
    private val tmdbMetadataService: TmdbMetadataService,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val mdbListRepository: MDBListRepository,
    private val mdbListSettingsDataStore: MDBListSettingsDataStore,
    internal val metaRepository: MetaRepository,
    private val trailerService: TrailerService,
    private val tmdbCollectionSourceResolver: TmdbCollectionSourceResolver,
    private val traktPublicListSourceResolver: TraktPublicListSourceResolver,
    val posterOptions: PosterOptionsController,
) : ViewModel() {

    // If no stored folder has this id, init returns early and the state keeps its defaults: no
    // folder and no tabs.
    private val folderId: String = savedStateHandle.get<String>(KEY_FOLDER_ID).orEmpty()

    internal val _uiState = MutableStateFlow(FolderDetailUiState())
    val uiState: StateFlow<FolderDetailUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Only the first emission is read, so edits made to the folder after opening are not
            // picked up.
            val folder = collectionsDataStore.collections.first().firstOrNull { it.id == folderId } ?: return@launch
            _uiState.value = FolderDetailUiState(folder = folder, tabs = folder.sources.map { FolderTab(title = titleOf(it), source = it) })
            // Each tab's first page loads in its own child coroutine; loadPage catches its own
            // failures, so one broken source only marks its own tab with an error.
            folder.sources.indices.forEach { index -> launch { loadPage(index) } }
        }
    }

    /** The key of the poster focused when the folder was left for a title (GridFocusSaveEffect); focus returns to it. */
    var savedFocusItemKey: String? = null

    // Ids whose meta was prefetched; add returns false for a repeat, so each title is fetched once
    // per view model.
    private val prefetchedIds = mutableSetOf<String>()

    /** Set once the first row's MDBList ratings were asked for; later rows wait a moment first. */
    internal var mdbBatchHasFired = false

    /** Titles MDBList had no ratings for, not asked again. */
    internal val mdbBatchNegativeIds = mutableSetOf<String>()

    private val mdbRatings = mutableMapOf<String, List<MDBListRating>>()

    /**
     * A poster of the open tab took focus: its meta is fetched ahead (once per title), so its
     * detail page opens from the cache, and MDBList ratings load for its row and the next.
     */
    fun onItemFocused(item: MetaPreview) {
        if (prefetchedIds.add(item.id)) viewModelScope.launch { awaitMetaFromAllAddons(item) }
        // Ratings are asked only for the selected tab's row; before its first page arrives there
        // is no row and nothing more happens.
        val row = _uiState.value.let { it.tabs.getOrNull(it.selectedTabIndex)?.catalogRow } ?: return
        viewModelScope.launch {
            // Both settings are read fresh on every focus, so a changed key or order applies at
            // the next focus.
            val settings = MDBListSettings(apiKey = mdbListSettingsDataStore.apiKey.first(), ratingOrder = mdbListSettingsDataStore.ratingOrder.first())
            loadMdbRatingsForRow(isFirst = !mdbBatchHasFired, rowKey = row.legacyKey(), settings = settings)
        }
    }

    /** Fetches the MDBList ratings of [items] in [scope], one request each. */
    internal fun fetchMdbRatings(items: List<MetaPreview>, scope: CoroutineScope, enabledSources: List<String>) = items.forEach { item ->
        scope.launch {
            // A failed request becomes null and is treated like an empty answer: the id goes into
            // the negative set.
            val ratings = runCatching { mdbListRepository.getRatings(item, enabledSources) }.getOrNull()
            if (ratings.isNullOrEmpty()) mdbBatchNegativeIds += item.id else mdbRatings[item.id] = ratings
        }
    }

    /** Rebuilds [FolderDetailUiState.followLayoutHomeState] from the loaded tabs and the ratings fetched so far. */
    internal fun rebuildFollowLayoutState() = _uiState.update { state ->
        val rows = state.tabs.mapNotNull { tab ->
            tab.catalogRow?.let { row -> row.copy(items = row.items.map { it.copy(mdbListRatings = mdbRatings[it.id] ?: it.mdbListRatings) }) }
        }
        // Tabs without a loaded row are left out, and a rating from mdbRatings replaces the item's
        // own; the rows are then built by Home's buildModernRows from a HomeUiState.
        state.copy(followLayoutHomeState = FolderFollowLayoutState(ModernHomePresentationState(buildModernRows(HomeUiState(catalogRows = rows)).asStable())))
    }

    // Clamps the index: with 5 tabs, 9 becomes 4; with none, the upper bound max(-1, 0) = 0 keeps
    // coerceIn from failing on an empty range.
    fun selectTab(index: Int) = _uiState.update { it.copy(selectedTabIndex = index.coerceIn(0, (it.tabs.size - 1).coerceAtLeast(0))) }

    /** The next page of a tab, when its source pages and no page is loading. */
    fun loadMore(index: Int) {
        val tab = _uiState.value.tabs.getOrNull(index) ?: return
        // hasMore != true also covers a tab with no row yet, whose first page is still on its way
        // or failed.
        if (tab.isLoading || tab.catalogRow?.hasMore != true) return
        // isLoading is set before the launch, so a second call arriving before the coroutine
        // starts returns at the guard above.
        updateTab(index) { it.copy(isLoading = true) }
        viewModelScope.launch { loadPage(index) }
    }

    private suspend fun loadPage(index: Int) {
        // The tab is read at call time; its catalogRow tells addon and Trakt pages where to
        // continue.
        val tab = _uiState.value.tabs.getOrNull(index) ?: return
        try {
            val page = when (val source = tab.source) {
                is AddonCatalogCollectionSource -> addonPage(source, tab.catalogRow)
                is TraktCollectionSource -> traktPage(source, tab.catalogRow)
                is TmdbCollectionSource -> tmdbPage(source)
            }.filteredForRelease(layoutPreferenceDataStore.hideUnreleasedContent.first())
            updateTab(index) { current ->
                val merged = current.catalogRow?.let { mergeCatalogPage(it, page) } ?: page
                current.copy(catalogRow = merged, isLoading = false, error = null)
            }
            // Ratings fetched so far are reapplied to the new rows.
            rebuildFollowLayoutState()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a closing scope ends the load instead of being recorded
            // as a tab error.
            throw e
        } catch (e: Exception) {
            // The message, or a class name such as IllegalStateException, becomes the error; any
            // row loaded before is kept.
            updateTab(index) { it.copy(isLoading = false, error = e.message ?: e.javaClass.simpleName) }
        }
    }

    private suspend fun addonPage(source: AddonCatalogCollectionSource, loaded: CatalogRow?): CatalogRow {
        val addons = addonRepository.getInstalledAddons().first()
        // The first installed addon with the source's id and a catalog of matching id and type
        // wins; no match throws, which loadPage turns into a tab error.
        val (addon, catalog) = addons.firstNotNullOfOrNull { addon ->
            if (addon.id != source.addonId) return@firstNotNullOfOrNull null
            addon.catalogs.firstOrNull { it.id == source.catalogId && catalogTypesMatch(it.apiType, source.type) }?.let { addon to it }
        } ?: throw IllegalStateException("Catalog ${source.catalogId} of ${source.addonId} is not installed")
        // The skip offset is the row's currentPage, 0 for the first page; the genre, when set,
        // goes as the genre extra.
        val result = catalogRepository.getCatalog(
            addonBaseUrl = addon.baseUrl,
            addonId = addon.id,
            addonName = addon.displayName,
            catalogId = catalog.id,
            catalogName = catalog.name,
            type = catalog.apiType,
            skip = loaded?.currentPage ?: 0,
            extraArgs = source.genre?.let { mapOf("genre" to it) }.orEmpty(),
            supportsSkip = catalog.skipStep(),
        ).first { it !is NetworkResult.Loading }
        // The flow is read until its first non-Loading value, so the Loading branch cannot be
        // reached; an Error becomes a tab error through loadPage.
        return when (result) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> throw IllegalStateException(result.message)
            NetworkResult.Loading -> error("unreachable")
        }
    }

    private suspend fun traktPage(source: TraktCollectionSource, loaded: CatalogRow?): CatalogRow {
        // currentPage holds the item offset: no row gives page 1; after it currentPage is 50, so
        // the next call asks page 50 / 50 + 1 = 2.
        val page = (loaded?.currentPage ?: 0) / TRAKT_PAGE_SIZE + 1
        val items = traktPublicListSourceResolver.items(source, page = page, limit = TRAKT_PAGE_SIZE)
        // hasMore stays true only after a full page of 50, so a list of exactly 100 costs one more
        // request past its end.
        return CatalogRow(
            addonId = "trakt",
            addonName = "Trakt",
            addonBaseUrl = "",
            catalogId = "${source.username}/${source.listSlug}",
            catalogName = titleOf(source),
            apiType = items.firstOrNull()?.apiType ?: "movie",
            items = items,
            hasMore = items.size >= TRAKT_PAGE_SIZE,
            currentPage = page * TRAKT_PAGE_SIZE,
            supportsSkip = true,
        )
    }

    /** A TMDB collection is one page: its films in the collection's order. */
    private suspend fun tmdbPage(source: TmdbCollectionSource): CatalogRow = CatalogRow(
        addonId = "tmdb",
        addonName = "TMDB",
        addonBaseUrl = "",
        catalogId = "collection/${source.collectionId}",
        catalogName = titleOf(source),
        apiType = "movie",
        items = tmdbCollectionSourceResolver.items(source),
        hasMore = false,
        currentPage = 0,
        supportsSkip = false,
    )

    // An index outside the tabs leaves the list unchanged; update retries the transform if the
    // state changed meanwhile, so parallel loads keep each other's tabs.
    private fun updateTab(index: Int, transform: (FolderTab) -> FolderTab) {
        _uiState.update { state ->
            state.copy(tabs = state.tabs.mapIndexed { i, tab -> if (i == index) transform(tab) else tab })
        }
    }

    // Example: catalog id "top" with genre "Drama" gives "top · Drama", without genre just "top";
    // TMDB and Trakt fall back to the collection id and the list slug when unnamed.
    private fun titleOf(source: CollectionSource): String = when (source) {
        is AddonCatalogCollectionSource -> listOfNotNull(source.catalogId, source.genre).joinToString(" · ")
        is TmdbCollectionSource -> source.name ?: source.collectionId.toString()
        is TraktCollectionSource -> source.name ?: source.listSlug
    }

    companion object {
        /**
         * The navigation argument read from SavedStateHandle at construction.
         */
        const val KEY_FOLDER_ID = "folderId"
        /**
         * Trakt items per request, and also the step by which traktPage advances currentPage.
         */
        private const val TRAKT_PAGE_SIZE = 50
    }
}
