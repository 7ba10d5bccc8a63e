/*
 * Builds everything Home draws into one HomeUiState flow, plus a separate flow for the saved
 * focus. The init block starts long-lived collectors in viewModelScope for catalog rows,
 * collections, layout settings, continue watching, watched marks and profile switches. Catalog
 * rows begin as placeholders; the first few load at once and the rest load when the screen asks
 * for them. The hero is filled either from its own catalogs or from the first rows that load. Each
 * continue watching cycle resolves Next Up cards with limited concurrency, publishes them, runs
 * the badge pass and then caches the cards, using cw* fields that helper functions reach through
 * this ViewModel.
 */
package com.sysalin.tv.ui.screens.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.recommendations.TvRecommendationManager
import com.sysalin.tv.core.sync.StartupSyncService
import com.sysalin.tv.core.tmdb.MetaPreviewEnricher
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import com.sysalin.tv.data.local.EpisodeShuffleStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.StreamAutoPlayMode
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.data.repository.ImdbEpisodeRatingsRepository
import com.sysalin.tv.data.repository.MDBListRepository
import com.sysalin.tv.data.trailer.TrailerService
import com.sysalin.tv.domain.model.EpisodeShuffle
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.CatalogRepository
import com.sysalin.tv.domain.repository.LibraryRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.ui.util.asStable
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

/** Owns Home: catalog rows, hero, continue watching with Next Up, and the saved focus. */
@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val addonRepository: AddonRepository,
    private val startupSyncService: StartupSyncService,
    private val catalogRepository: CatalogRepository,
    internal val watchProgressRepository: WatchProgressRepository,
    private val libraryRepository: LibraryRepository,
    private val metaRepository: MetaRepository,
    private val episodeShuffleStore: EpisodeShuffleStore,
    private val episodeShuffle: EpisodeShuffle,
    private val collectionsDataStore: CollectionsDataStore,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val mdbListSettingsDataStore: MDBListSettingsDataStore,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val authSessionNoticeDataStore: AuthSessionNoticeDataStore,
    internal val tmdbService: TmdbService,
    private val tmdbMetadataService: TmdbMetadataService,
    private val mdbListRepository: MDBListRepository,
    private val imdbEpisodeRatingsRepository: ImdbEpisodeRatingsRepository,
    private val trailerService: TrailerService,
    internal val fullyWatchedSeriesIds: WatchedSeriesStateHolder,
    private val continueWatchingEnrichmentCache: ContinueWatchingEnrichmentCache,
    private val profileManager: ProfileManager,
    private val tvRecommendationManager: TvRecommendationManager,
    private val serverCatalog: ServerCatalog,
    private val metaPreviewEnricher: MetaPreviewEnricher,
) : ViewModel() {

    // Every write goes through update, which retries on conflict, so collectors and catalog jobs
    // running at the same time do not lose each other's changes.
    internal val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    // Kept apart from HomeUiState so that saving focus on each move does not re-emit the UI state
    // or rebuild the modern rows.
    private val _focusState = MutableStateFlow(HomeScreenFocusState())
    val focusState: StateFlow<HomeScreenFocusState> = _focusState.asStateFlow()

    /** The modern layout's rows: continue watching first, then the catalog rows. */
    val modernPresentation: StateFlow<ModernHomePresentationState> = _uiState
        .map { buildModernRows(it) }
        .distinctUntilChanged()
        .map { ModernHomePresentationState(it.asStable()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ModernHomePresentationState())

    /** A continue watching card offers "Play manually" (the stream list) while streams auto-play. */
    val continueWatchingManualPlayOffered: StateFlow<Boolean> = playerSettingsDataStore.playerSettings
        .map { it.streamAutoPlayMode != StreamAutoPlayMode.MANUAL }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // The id whose enrichment is running, or null when none is running. It is reset only by the
    // job that set it, so a newer focus's id is never cleared by an older job.
    private val _enrichingItemId = MutableStateFlow<String?>(null)
    val enrichingItemId: StateFlow<String?> = _enrichingItemId.asStateFlow()
    // onItemFocus skips any id already in this map or in failedEnrichmentIds, so each item is
    // enriched at most once for the life of the ViewModel, whether it succeeded or failed.
    private val _enrichedPreviews = MutableStateFlow<Map<String, MetaPreview>>(emptyMap())
    val enrichedPreviews: StateFlow<Map<String, MetaPreview>> = _enrichedPreviews.asStateFlow()
    private val _failedEnrichmentIds = MutableStateFlow<Set<String>>(emptySet())
    val failedEnrichmentIds: StateFlow<Set<String>> = _failedEnrichmentIds.asStateFlow()
    // Only the latest focus's job is kept here, so the next focus can cancel it.
    private var enrichmentJob: Job? = null
    // requestTrailerPreview uses membership in this map as its "already found" check.
    private val _trailerPreviewUrls = MutableStateFlow<Map<String, String>>(emptyMap())
    /** The focused posters' trailers found so far, video and sound urls by item id. */
    val trailerPreviewUrls: StateFlow<Map<String, String>> = _trailerPreviewUrls.asStateFlow()
    // Written before the video url for the same id, so a reader that sees the video url also finds
    // the audio url if one exists.
    private val _trailerPreviewAudioUrls = MutableStateFlow<Map<String, String>>(emptyMap())
    val trailerPreviewAudioUrls: StateFlow<Map<String, String>> = _trailerPreviewAudioUrls.asStateFlow()

    // Continue watching pipeline state, shared with the badge, release and Next Up pieces.
    @Volatile internal var cwLastBadgeEpisodeKeys: Set<String> = emptySet()
    @Volatile internal var cwLastShowIdSiblings: Map<String, Set<String>> = emptyMap()
    // Watched episodes per show from the last badge pass that ran to the end. forgetChangedBadges
    // compares against this to find shows that need a new check. It is emptied on a profile
    // switch, so every show counts as changed after the switch.
    @Volatile private var cwLastWatchedEpisodes: Map<String, Set<Pair<Int, Int>>> = emptyMap()
    /** "type:id" to whether the show was found fully watched. */
    internal val cwBadgeEpisodeCache: MutableMap<String, Boolean> = HashMap()
    internal val cwTmdbIdCache: MutableMap<String, String> = HashMap()
    // These are plain HashMaps, so every access is wrapped in synchronized on the map, because
    // Next Up jobs run concurrently.
    internal val cwMetaCache: MutableMap<String, CwMetaSummary> = HashMap()
    /** Seeds known to have no Next Up, with when to look again. */
    internal val cwNoNextUpSeeds: MutableMap<String, Long> = ConcurrentHashMap()
    // Stamped at the start of each continue watching cycle.
    @Volatile internal var cwLastCycleStartedAtMs: Long = 0L
    // This is one of the combined inputs of the cycle, so changing its value reruns the cycle with
    // unchanged progress. Only a changed value counts, because a StateFlow drops a value equal to
    // the current one.
    internal val cwPipelineRefreshTrigger = MutableStateFlow(0)
    // Holds continueWatchingDismissKey values. Adding a key hides the card in the next cycle
    // without waiting for the repository, and the keys are cleared on a profile switch.
    private val dismissedContinueWatching = MutableStateFlow<Set<String>>(emptySet())

    // The key is a row's legacy key for its first page and "rowKey#page" for each later page.
    // Entries are not removed when a job finishes, so a key blocks repeat loads until the next
    // rebuild clears the map.
    private val catalogLoadJobs = ConcurrentHashMap<String, Job>()
    /** The hero loads its own catalogs (heroCatalogRows) instead of taking the rows' items. */
    @Volatile private var heroFromCatalogs = false

    // Each observer launches into viewModelScope, so all of them are cancelled together when the
    // ViewModel is cleared.
    init {
        observeCatalogRows()
        observeCollections()
        observeLayoutPreferences()
        observeContinueWatching()
        observeContinueWatchingReleases()
        observeWatchedState()
        observeProfileSwitch()
    }

    /**
     * Another profile starts Home over: its rows and hero reload with its addons (above), and the
     * focus, the hidden continue watching cards and the badge checks of the earlier one are dropped.
     */
    private fun observeProfileSwitch() {
        viewModelScope.launch {
            // The first emission is skipped, so the profile already active at start does not wipe
            // state. Only a later change resets it.
            profileManager.activeProfileId.drop(1).collect {
                _focusState.value = HomeScreenFocusState()
                dismissedContinueWatching.value = emptySet()
                cwLastBadgeEpisodeKeys = emptySet()
                cwLastWatchedEpisodes = emptyMap()
                // Locked because concurrent Next Up and badge work reads and writes this map.
                synchronized(cwBadgeEpisodeCache) { cwBadgeEpisodeCache.clear() }
            }
        }
    }

    /** The watched marks on posters: finished or marked movies, and series found fully watched. */
    private fun observeWatchedState() {
        viewModelScope.launch {
            // The map is rebuilt in full on each emission, with every key built for type "movie".
            // An id dropped from the set therefore loses its mark, and a series with the same id
            // never matches.
            watchProgressRepository.watchedMovieIds.collect { ids ->
                _uiState.update { state -> state.copy(movieWatchedStatus = ids.associate { homeItemStatusKey(it, "movie") to true }) }
            }
        }
        viewModelScope.launch {
            fullyWatchedSeriesIds.fullyWatchedSeriesIds.collect { ids -> _uiState.update { it.copy(fullyWatchedSeriesIds = ids) } }
        }
    }

    private fun observeLayoutPreferences() {
        // tmdb.enabled becomes heroEnrichmentEnabled, which onItemFocus reads to decide whether to
        // fetch TMDB details.
        viewModelScope.launch {
            combine(
                layoutPreferenceDataStore.continueWatchingCardStyle,
                layoutPreferenceDataStore.continueWatchingClickAction,
                tmdbSettingsDataStore.settings,
            ) { style, action, tmdb -> Triple(style, action, tmdb) }
                .collect { (style, action, tmdb) ->
                    _uiState.update {
                        it.copy(
                            continueWatchingCardStyle = style,
                            continueWatchingClickAction = action,
                            heroEnrichmentEnabled = tmdb.enabled,
                        )
                    }
                }
        }
        viewModelScope.launch {
            // These three settings are grouped only because combine takes three flows here. Any
            // one of them changing re-copies all three.
            combine(
                layoutPreferenceDataStore.homeLayout,
                layoutPreferenceDataStore.focusedPosterBackdropExpandEnabled,
                layoutPreferenceDataStore.focusedPosterBackdropTrailerEnabled,
            ) { layout, expand, trailer -> Triple(layout, expand, trailer) }
                .collect { (layout, expand, trailer) ->
                    _uiState.update {
                        it.copy(homeLayout = layout, focusedPosterBackdropExpandEnabled = expand, focusedPosterBackdropTrailerEnabled = trailer)
                    }
                }
        }
        viewModelScope.launch {
            // The rating order is stored with each rated hero item, so the pass below can tell
            // when an item was rated under an older order.
            combine(mdbListSettingsDataStore.showOnHero, mdbListSettingsDataStore.ratingOrder) { show, order -> show to order }
                .collect { (show, order) -> _uiState.update { it.copy(mdbListShowOnHero = show, mdbListRatingOrder = order) } }
        }
        // The classic and grid heroes show the ratings their items carry: each hero item gets them
        // once per order (none found: an empty list, the IMDb badge stays).
        viewModelScope.launch {
            // An item is rated again when it has no ratings or was rated under a different order.
            // For example, if the order changes from [imdb, tmdb] to [tmdb], every hero item's
            // stored order differs, so all of them are fetched again. collectLatest cancels an
            // unfinished pass when the hero, the switch or the order changes.
            _uiState.map { Triple(it.heroItems, it.mdbListShowOnHero, it.mdbListRatingOrder) }.distinctUntilChanged()
                .collectLatest { (items, show, order) ->
                    val unrated = { item: MetaPreview -> item.mdbListRatings == null || item.mdbListRatingOrder != order }
                    // When the hero setting is off, or every item already matches the order, there
                    // is nothing to fetch.
                    if (!show || items.none(unrated)) return@collectLatest
                    // A failed fetch is stored as an empty list with the current order, so that
                    // item is not fetched again until the order changes.
                    val rated = items.map { item ->
                        if (!unrated(item)) item else item.copy(mdbListRatings = mdbListRatingsOf(item, order).orEmpty(), mdbListRatingOrder = order)
                    }
                    // The write happens only if the hero still holds the list that was rated. That
                    // write emits again, but since no item is then unrated, the next pass returns
                    // at once.
                    _uiState.update { if (it.heroItems == items) it.copy(heroItems = rated) else it }
                }
        }
        viewModelScope.launch {
            // These three values are read by the focused-poster backdrop and trailer preview.
            combine(
                layoutPreferenceDataStore.focusedPosterBackdropExpandDelaySeconds,
                layoutPreferenceDataStore.focusedPosterBackdropTrailerMuted,
                layoutPreferenceDataStore.focusedPosterBackdropTrailerPlaybackTarget,
            ) { delay, muted, target -> Triple(delay, muted, target) }
                .collect { (delay, muted, target) ->
                    _uiState.update {
                        it.copy(
                            focusedPosterBackdropExpandDelaySeconds = delay,
                            focusedPosterBackdropTrailerMuted = muted,
                            focusedPosterBackdropTrailerPlaybackTarget = target,
                        )
                    }
                }
        }
    }

    // ---- Catalog rows ----

    private fun observeCatalogRows() {
        viewModelScope.launch {
            // The combine builds a pair of a Triple and the order because four values do not fit
            // in one Triple. collectLatest cancels an unfinished hero load when any input changes.
            combine(
                addonRepository.getInstalledAddons(),
                layoutPreferenceDataStore.disabledHomeCatalogKeys,
                layoutPreferenceDataStore.heroCatalogSelections,
                layoutPreferenceDataStore.homeCatalogOrder,
            ) { addons, disabled, heroKeys, order -> Triple(addons, disabled.toSet(), heroKeys) to order }
                .collectLatest { (inputs, order) ->
                    val (addons, disabled, heroKeys) = inputs
                    // Row loads are launched in viewModelScope, not in this collector, so
                    // collectLatest cannot cancel them. They are cancelled here because their rows
                    // are about to be replaced. Clearing the map lets the same keys load again.
                    catalogLoadJobs.values.forEach { it.cancel() }
                    catalogLoadJobs.clear()
                    // Every enabled catalog starts as a placeholder row, in the configured order.
                    val rows = homeCatalogPlaceholders(addons, disabled, order)
                    val heroRows = heroCatalogRows(addons, heroKeys, rows)
                    // replaceCatalogRow reads this flag to decide whether loaded rows may fill the
                    // hero.
                    heroFromCatalogs = heroRows.isNotEmpty()
                    _uiState.update {
                        // With no rows, isLoading becomes false, so Home shows its empty state
                        // instead of waiting.
                        it.copy(
                            installedAddonsCount = addons.size,
                            catalogRows = rows,
                            // The hero comes back from its catalogs or the rows as they load (another profile's addons, say).
                            heroItems = emptyList(),
                            homeRows = homeRowsOf(it.collections, rows),
                            isLoading = rows.isNotEmpty(),
                        )
                    }
                    // Only the first EAGER_CATALOG_ROWS (3) rows load now. Later rows wait for
                    // requestLazyCatalogLoad.
                    rows.take(EAGER_CATALOG_ROWS).forEach { loadCatalogRow(it.legacyRowKey()) }
                    if (heroRows.isNotEmpty()) {
                        // Hero catalogs load one after another in this coroutine. A failed catalog
                        // is skipped, so the hero is built from whichever ones succeed.
                        val loaded = heroRows.mapNotNull { (loadCatalogPage(catalogRepository, it, skip = 0) as? NetworkResult.Success)?.data }
                        _uiState.update { it.copy(heroItems = heroItemsFrom(loaded)) }
                    }
                }
        }
    }

    private fun observeCollections() {
        viewModelScope.launch {
            // homeRows puts the collections before the current catalog rows, so it is rebuilt
            // whenever the folders change.
            collectionsDataStore.collections.collect { folders ->
                _uiState.update { it.copy(collections = folders, homeRows = homeRowsOf(folders, it.catalogRows)) }
            }
        }
    }

    /** Loads the first page of the placeholder row with this legacy key ("addonId_type_catalogId"). */
    fun requestLazyCatalogLoad(rowKey: String) = loadCatalogRow(rowKey)

    private fun loadCatalogRow(rowKey: String) {
        // A key that no longer matches any row, for example after a rebuild, does nothing.
        val row = _uiState.value.catalogRows.firstOrNull { it.legacyRowKey() == rowKey } ?: return
        // Rows that already left the placeholder state, or that have a load in flight or finished
        // since the last rebuild, are not loaded again.
        if (!row.isPlaceholderRow() || catalogLoadJobs.containsKey(rowKey)) return
        catalogLoadJobs[rowKey] = viewModelScope.launch {
            // The result is applied to the row as it stands when the load ends, not to the
            // snapshot taken above.
            val result = loadCatalogPage(catalogRepository, row, skip = 0)
            replaceCatalogRow(rowKey) { current ->
                when (result) {
                    is NetworkResult.Success -> result.data.copy(isLoading = false)
                    // A failed row drops its placeholders and stays empty.
                    else -> current.copy(items = emptyList(), isLoading = false)
                }
            }
        }
    }

    fun onEvent(event: HomeEvent) {
        // OnLoadMoreCatalog is the only event handled.
        when (event) {
            is HomeEvent.OnLoadMoreCatalog -> loadMoreCatalog(event.catalogId, event.addonId, event.apiType)
        }
    }

    /** Appends the next page of a loaded catalog, once per page. */
    fun loadMoreCatalog(catalogId: String, addonId: String, type: String) {
        // The key must be built the same way as legacyRowKey, or no row is found and nothing
        // loads.
        val rowKey = com.sysalin.tv.domain.model.catalogRowLegacyKey(addonId, type, catalogId)
        val row = _uiState.value.catalogRows.firstOrNull { it.legacyRowKey() == rowKey } ?: return
        // Paging stops when the catalog reports no more pages or a load for the row is already
        // showing.
        if (!row.hasMore || row.isLoading) return
        // The page is part of the job key, so repeat requests for the same page share one job, and
        // the next page gets a new key once currentPage moves on.
        val jobKey = "$rowKey#${row.currentPage}"
        if (catalogLoadJobs.containsKey(jobKey)) return
        catalogLoadJobs[jobKey] = viewModelScope.launch {
            // Marks the row as loading first, so the check above turns away further requests while
            // this page loads.
            replaceCatalogRow(rowKey) { it.copy(isLoading = true) }
            // The page offset comes from the snapshot taken when the request arrived.
            val result = loadCatalogPage(catalogRepository, row, skip = row.currentPage)
            replaceCatalogRow(rowKey) { current ->
                if (result is NetworkResult.Success) {
                    // The new page is merged into the row as it is now, so changes made during the
                    // load are kept.
                    com.sysalin.tv.domain.model.mergeCatalogPage(current, result.data)
                } else {
                    // A failed page sets hasMore to false, which stops paging for this row until
                    // the next rebuild.
                    current.copy(isLoading = false, hasMore = false)
                }
            }
        }
    }

    // Changes one row by key inside a single atomic update and recomputes everything derived from
    // the rows in the same step.
    private fun replaceCatalogRow(rowKey: String, transform: (com.sysalin.tv.domain.model.CatalogRow) -> com.sysalin.tv.domain.model.CatalogRow) {
        // The hero is taken from the rows only while it is empty and has no catalogs of its own,
        // so the first rows to load fill it and later loads leave it as it is. isLoading stays
        // true while any row, eager or lazy, still holds placeholders.
        _uiState.update { state ->
            val rows = state.catalogRows.map { if (it.legacyRowKey() == rowKey) transform(it) else it }
            state.copy(
                catalogRows = rows,
                homeRows = homeRowsOf(state.collections, rows),
                heroItems = if (heroFromCatalogs) state.heroItems else state.heroItems.ifEmpty { heroItemsFrom(rows) },
                isLoading = rows.any { it.isPlaceholderRow() },
            )
        }
    }

    // ---- Hero enrichment ----

    /** Finds the trailer of the focused poster [itemId] (once per item) for its preview. */
    fun requestTrailerPreview(itemId: String, title: String, releaseInfo: String, apiType: String) {
        // Only a found trailer is stored. A lookup that returns null leaves both maps unchanged,
        // so the next request for that item tries again.
        if (itemId in _trailerPreviewUrls.value) return
        viewModelScope.launch {
            val stream = trailerService.preview(itemId, apiType) ?: return@launch
            stream.audioUrl?.let { audio -> _trailerPreviewAudioUrls.update { it + (itemId to audio) } }
            _trailerPreviewUrls.update { it + (itemId to stream.videoUrl) }
        }
    }

    /**
     * Fills in the focused item's TMDB details for the hero, and MDBList's ratings when the hero
     * shows them; one at a time, the latest wins.
     */
    fun onItemFocus(item: MetaPreview) {
        // The settings are read once when focus arrives. A job already running keeps the switches
        // it started with.
        val state = _uiState.value
        // When both TMDB details and hero ratings are off, focus does nothing.
        if (!state.heroEnrichmentEnabled && !state.mdbListShowOnHero) return
        if (item.id in _enrichedPreviews.value || item.id in _failedEnrichmentIds.value) return
        // Cancelling the previous job makes the latest focus win. A cancelled job stops at its
        // next suspension and records neither success nor failure.
        enrichmentJob?.cancel()
        enrichmentJob = viewModelScope.launch {
            _enrichingItemId.value = item.id
            // With TMDB enrichment off, the item itself is the base, so only MDBList ratings are
            // added. A CancellationException is rethrown, so cancellation is not counted as a
            // failed enrichment.
            val details = if (!state.heroEnrichmentEnabled) item else runCatching {
                metaPreviewEnricher.enrich(listOf(item), tmdbSettingsDataStore.settings.value).firstOrNull()
            }.onFailure { if (it is CancellationException) throw it }.getOrNull()
            // If the MDBList ratings fail, they are stored as null and the TMDB details are still
            // kept.
            val enriched = if (details == null || !state.mdbListShowOnHero) details else details.copy(
                mdbListRatings = mdbListRatingsOf(item, state.mdbListRatingOrder),
                mdbListRatingOrder = state.mdbListRatingOrder,
            )
            // A null result marks the id as failed, and failed ids are never retried.
            if (enriched != null) {
                _enrichedPreviews.update { it + (item.id to enriched) }
            } else {
                _failedEnrichmentIds.update { it + item.id }
            }
            if (_enrichingItemId.value == item.id) _enrichingItemId.value = null
        }
    }

    /** MDBList's ratings of [item] from the sources of [order]; null when they can't be had. */
    private suspend fun mdbListRatingsOf(item: MetaPreview, order: List<String>) =
        runCatching { mdbListRepository.getRatings(item, order) }.onFailure { if (it is CancellationException) throw it }.getOrNull()

    // ---- Continue watching ----

    private fun observeContinueWatching() {
        viewModelScope.launch {
            // collectLatest cancels a running cycle as soon as progress, seeds, the refresh
            // trigger or the dismissed set changes. Only the newest inputs finish a cycle.
            combine(
                watchProgressRepository.continueWatching,
                watchProgressRepository.nextUpSeeds,
                cwPipelineRefreshTrigger,
                dismissedContinueWatching,
            ) { progress, seeds, _, dismissed -> Triple(progress, seeds, dismissed) }
                .collectLatest { (progress, seeds, dismissed) -> runContinueWatchingCycle(progress, seeds, dismissed) }
        }
    }

    // Runs in this order: it publishes in-progress cards with the held Next Up cards, resolves the
    // due Next Up seeds in parallel while publishing partial results, publishes the final set,
    // runs the badge pass, and then caches the cards.
    private suspend fun runContinueWatchingCycle(
        progress: List<com.sysalin.tv.domain.model.WatchProgress>,
        nextUpSeeds: List<com.sysalin.tv.domain.model.WatchProgress>,
        dismissed: Set<String>,
    ) {
        // Stamped before any work is done.
        cwLastCycleStartedAtMs = System.currentTimeMillis()
        val (inProgress, seeds) = splitContinueWatchingSeeds(progress, nextUpSeeds, dismissed)
        // Until its Next Up is resolved again, a show keeps the card it had: a card whose episode
        // was marked watched stays in the row (and keeps the focus) until the next one replaces it.
        val held = _uiState.value.let { it.continueWatchingItems + it.upcomingItems }
            .filterIsInstance<ContinueWatchingItem.NextUp>()
            .filter { card -> seeds.any { it.contentId == card.info.contentId } }
        // A new card for a show replaces that show's held card, and held cards for other shows
        // stay. For example, if shows A and B are held and A' was resolved, the row shows A' and
        // B.
        fun publish(nextUps: Collection<ContinueWatchingItem.NextUp>, keep: List<ContinueWatchingItem.NextUp> = held) {
            val shown = nextUps + keep.filter { card -> nextUps.none { it.info.contentId == card.info.contentId } }
            val (items, upcoming) = mergeContinueWatching(inProgress, shown, dismissed)
            _uiState.update { it.copy(continueWatchingItems = items, upcomingItems = upcoming) }
        }
        // Shows the in-progress cards at once, before any Next Up is resolved.
        publish(emptyList())
        val now = System.currentTimeMillis()
        // Fixed to true here and part of the no-Next-Up cache key.
        val showUnaired = true
        // Seeds recently found to have no Next Up are skipped until their recheck time has passed.
        val dueSeeds = seeds.filter { seed ->
            val recheckAt = cwNoNextUpSeeds[buildNextUpSeedCacheKey(seed, showUnaired)]
            recheckAt == null || recheckAt <= now
        }
        // This map and the processed set are shared by the concurrent resolve jobs. The map is
        // guarded by mergeMutex, and the set is synchronized.
        val nextUpByContent = LinkedHashMap<String, ContinueWatchingItem.NextUp>()
        val mergeMutex = Mutex()
        val processed = java.util.Collections.synchronizedSet(mutableSetOf<String>())
        val debug = CwDebugSession()
        // coroutineScope does not return until every resolve job has finished, and a failure in
        // one job cancels the others.
        coroutineScope {
            // At most NEXT_UP_CONCURRENCY (4) seeds are resolved at the same time.
            val semaphore = Semaphore(NEXT_UP_CONCURRENCY)
            val resolved = AtomicInteger(0)
            dueSeeds.map { seed ->
                launch {
                    // The lambda republishes whatever collection resolveNextUpJob hands it, merged
                    // with the held cards.
                    resolveNextUpJob(
                        semaphore, processed, seed, this@HomeViewModel, showUnaired, debug,
                        nextUpByContent, mergeMutex, resolved, NEXT_UP_PUBLISH_BATCH,
                    ) { partial -> publish(partial) }
                }
            }.forEach { it.join() }
        }
        // The final publish keeps no held cards, so a show whose Next Up was not resolved again in
        // this cycle drops out of the row.
        publish(mergeMutex.withLock { nextUpByContent.values.toList() }, keep = emptyList())
        // A failing badge pass does not stop the card caching below.
        runCatching {
            // Shows whose watched episodes changed are cleared first, so the badge pass checks
            // them again.
            val watched = forgetChangedBadges()
            updateContinueWatchingBadges()
            // A cycle cut short by a newer one leaves the change for that one to check again.
            if (currentCoroutineContext().isActive) cwLastWatchedEpisodes = watched
        }
        // Caches what the row shows once the cycle is done.
        keepContinueWatchingCards(_uiState.value.continueWatchingItems)
    }

    /** Shows whose watched episodes changed since the last badge pass are checked again. */
    private suspend fun forgetChangedBadges(): Map<String, Set<Pair<Int, Int>>> {
        // Watched episodes per show, compared with the snapshot from the last completed pass.
        val watched = watchProgressRepository.getWatchedShowEpisodes()
        // This includes shows that are new since the last pass. For example, with a previous state
        // of {tt1: {1x1}} and a current state of {tt1: {1x1, 1x2}, tt2: {1x1}}, both tt1 and tt2
        // count as changed.
        val changed = watched.keys.filter { watched[it] != cwLastWatchedEpisodes[it] }
        if (changed.isEmpty()) return watched
        synchronized(cwBadgeEpisodeCache) { changed.forEach { cwBadgeEpisodeCache.remove("series:$it") } }
        fullyWatchedSeriesIds.invalidate(changed)
        // Clearing the remembered badge keys makes the next badge pass start without them.
        cwLastBadgeEpisodeKeys = emptySet()
        // The caller stores this as the new snapshot only if its cycle was not cancelled.
        return watched
    }

    /** The row's cards go to the TV home channel's cache and to the launcher's Play Next row. */
    private suspend fun keepContinueWatchingCards(items: List<ContinueWatchingItem>) {
        // Only InProgress and NextUp cards are cached, each turned into its cached form.
        val inProgress = items.filterIsInstance<ContinueWatchingItem.InProgress>()
            .map { it.progress.toCachedInProgressItem() }
        val nextUp = items.filterIsInstance<ContinueWatchingItem.NextUp>().map { it.info.toCachedNextUpItem() }
        // Each write has its own runCatching, so a failing cache write does not stop the launcher
        // update.
        runCatching { watchProgressRepository.cacheContinueWatching(inProgress, nextUp) }
        runCatching { tvRecommendationManager.updateWatchNext(inProgress, nextUp) }
    }

    /** The show's episode list, fetched once per type and id. */
    internal suspend fun cwMeta(type: String, id: String): CwMetaSummary? {
        // The key is the same "type:id" form as the badge cache, for example "series:tt1".
        val key = "$type:$id"
        // The lock is held only around the map access and never across the suspending fetch.
        synchronized(cwMetaCache) { cwMetaCache[key] }?.let { return it }
        // A failed fetch is not cached, so the next call tries again.
        val meta = fetchCwMeta(metaRepository, type, id) ?: return null
        synchronized(cwMetaCache) { cwMetaCache[key] = meta }
        return meta
    }

    /**
     * Checks one show (its sibling ids together) against its aired episodes: fully watched when
     * every aired episode outside specials was watched under any of the ids.
     */
    internal suspend fun resolveBadgeGroup(group: List<String>) {
        // The first id of the group is the key for both the episode list and the cache entry.
        val id = group.firstOrNull() ?: return
        val meta = cwMeta("series", id) ?: return
        val now = System.currentTimeMillis()
        // Aired episodes are those with a season above 0 (which leaves out specials) and an
        // episode number, released by now. A missing or unparseable release date counts as aired.
        // For example, 2x3 releasing tomorrow is left out, while 2x4 with no date is counted.
        val aired = meta.videos
            .filter { (it.season ?: 0) > 0 && it.episode != null }
            .filter { video -> com.sysalin.tv.core.util.parseEpisodeReleaseInstant(video.released)?.toEpochMilli()?.let { it <= now } ?: true }
            .map { it.season!! to it.episode!! }
            .toSet()
        val watchedMap = watchProgressRepository.getWatchedShowEpisodes()
        // Episodes watched under any sibling id count for the whole show. With group [a, b], a
        // having watched 1x1 and b having watched 1x2, and aired episodes {1x1, 1x2}, the show is
        // fully watched.
        val watched = group.flatMap { watchedMap[it].orEmpty() }.toSet()
        // A show with no aired episodes is never fully watched.
        val fullyWatched = aired.isNotEmpty() && watched.containsAll(aired)
        synchronized(cwBadgeEpisodeCache) { cwBadgeEpisodeCache["series:$id"] = fullyWatched }
        // The same result is stored for every id in the group.
        fullyWatchedSeriesIds.setValidated(group, fullyWatched)
    }

    internal fun publishBadgeUpdate(watchedMap: Map<String, Set<Pair<Int, Int>>>) {
        // Copies the holder's current set into the UI state.
        val fullyWatched = fullyWatchedSeriesIds.fullyWatchedSeriesIds.value
        _uiState.update { it.copy(fullyWatchedSeriesIds = fullyWatched) }
    }

    /** A new aired episode means the show is no longer caught up. */
    internal suspend fun clearStaleFullyWatchedForAiredNextUp(contentId: String, season: Int, episode: Int) {
        // Marked not fully watched at once, and the cache entry is dropped so the next badge pass
        // checks the show again.
        fullyWatchedSeriesIds.setValidated(listOf(contentId), fullyWatched = false)
        synchronized(cwBadgeEpisodeCache) { cwBadgeEpisodeCache.remove("series:$contentId") }
        logNextUpDecision("clear fully watched contentId=$contentId next=${season}x$episode")
    }

    /**
     * Hides one continue watching card (an in-progress entry or a Next Up); an in-progress entry's
     * progress is removed, with the tracking service's playback.
     */
    fun removeContinueWatching(contentId: String, season: Int?, episode: Int?, isNextUp: Boolean) {
        // The same key hides the card locally and is handed to the repository for Next Up.
        val key = continueWatchingDismissKey(contentId, season, episode, isNextUp)
        // The card is hidden in the next cycle without waiting for the repository.
        dismissedContinueWatching.update { it + key }
        // The repository change runs in the background. A failure is only logged, and the card
        // stays hidden for this profile because its key stays in the dismissed set.
        viewModelScope.launch {
            runCatching {
                if (isNextUp) watchProgressRepository.dismissNextUp(key)
                else watchProgressRepository.removeProgress(contentId, season, episode)
            }.onFailure { android.util.Log.w("HomeViewModel", "Continue watching removal failed", it) }
        }
    }

    /** Saves the item as watched to the end; the card leaves the row when progress comes back. */
    fun markContinueWatchingWatched(item: ContinueWatchingItem) {
        // Cards that cannot be marked watched are ignored.
        if (!item.canMarkWatched()) return
        viewModelScope.launch {
            // The saved progress comes back through the continue watching flow, which starts a new
            // cycle that removes the card.
            watchProgressRepository.saveProgress(item.toCompletedProgress())
        }
    }

    // A series counts as watched by its id alone, whatever its type. The movie map holds only
    // "movie" keys, so it matches only items whose apiType builds the same key.
    fun isCatalogItemWatched(item: MetaPreview): Boolean =
        item.id in _uiState.value.fullyWatchedSeriesIds ||
            _uiState.value.movieWatchedStatus[homeItemStatusKey(item.id, item.apiType)] == true

    // ---- Focus ----

    fun saveFocusState(
        verticalScrollIndex: Int,
        verticalScrollOffset: Int,
        focusedRowKey: String?,
        focusedItemKeyByRow: Map<String, String>,
        catalogRowScrollStates: Map<String, Int>,
        catalogRowScrollAnchors: Map<String, String?>,
        focusedRowIndex: Int,
        focusedItemIndex: Int,
    ) {
        // hasSavedFocus marks the state as one worth restoring. A profile switch replaces it with
        // the default.
        _focusState.value = HomeScreenFocusState(
            verticalScrollIndex = verticalScrollIndex,
            verticalScrollOffset = verticalScrollOffset,
            focusedRowKey = focusedRowKey,
            focusedRowIndex = focusedRowIndex,
            focusedItemIndex = focusedItemIndex,
            focusedItemKeyByRow = focusedItemKeyByRow,
            catalogRowScrollStates = catalogRowScrollStates,
            catalogRowScrollAnchors = catalogRowScrollAnchors,
            hasSavedFocus = true,
        )
    }

    // EAGER_CATALOG_ROWS rows load as soon as the rows are built, NEXT_UP_CONCURRENCY caps the
    // parallel Next Up resolves, and NEXT_UP_PUBLISH_BATCH is handed to resolveNextUpJob for its
    // partial publishes.
    private companion object {
        const val EAGER_CATALOG_ROWS = 3
        const val NEXT_UP_CONCURRENCY = 4
        const val NEXT_UP_PUBLISH_BATCH = 3
    }
}
