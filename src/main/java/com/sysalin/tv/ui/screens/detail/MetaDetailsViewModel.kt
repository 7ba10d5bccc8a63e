/*
 * Shows one title's detail page from a single state flow that every job below writes to with
 * copy-on-update. The route's type, id and addon come from the saved state. init starts the meta
 * load and several long-running collectors: shuffle settings, library membership, layout
 * preferences and the profile's watch marks and progress. When the meta arrives, onMetaLoaded
 * picks the season, works out the next episode and launches side jobs for movie progress, episode
 * ratings, TMDB credits, a longer plot, trailers, comments and related titles. Each side job that
 * rewrites the meta first checks that the same title is still shown.
 */
package com.sysalin.tv.ui.screens.detail

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.tracking.TrackingLibraryProvider
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry
import com.sysalin.tv.core.tracking.trackingProviderId
import com.sysalin.tv.data.local.EpisodeShuffleStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.LibraryPreferences
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.data.repository.AddonEpisodeAirDate
import com.sysalin.tv.data.repository.ImdbEpisodeRatingsRepository
import com.sysalin.tv.data.repository.MDBListRepository
import com.sysalin.tv.data.repository.TraktComment
import com.sysalin.tv.data.repository.TraktCommentsService
import com.sysalin.tv.data.repository.TraktRelatedService
import com.sysalin.tv.data.simkl.SimklAuthRepository
import com.sysalin.tv.data.simkl.SimklRelatedService
import com.sysalin.tv.data.trailer.TrailerService
import com.sysalin.tv.data.trailer.YouTubeStream
import com.sysalin.tv.domain.model.DetailImdbRatingsVisibility
import com.sysalin.tv.domain.model.EpisodeOptionsOverlayStyle
import com.sysalin.tv.domain.model.EpisodeShuffle
import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import com.sysalin.tv.domain.model.LibraryListTab
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.data.remote.dto.TmdbCompanyDto
import com.sysalin.tv.data.remote.dto.TmdbTitleDetailsDto
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.TmdbCollectionSource
import com.sysalin.tv.domain.model.MetaCastMember
import com.sysalin.tv.domain.model.MetaCompany
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.MetaTrailer
import com.sysalin.tv.domain.model.NextToWatch
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import com.sysalin.tv.domain.repository.LibraryRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.kinohub.KinoHubIdBridge
import com.sysalin.tv.kinohub.KinoHubStreamLabels
import com.sysalin.tv.kinohub.KinoHubVersionLabels
import com.sysalin.tv.kinohub.KinoHubWikiPlot
import com.sysalin.tv.kinohub.khCollectionTitle
import com.sysalin.tv.kinohub.khRuntimeChoice
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController
import com.sysalin.tv.ui.components.posteroptions.toLibraryEntryInput
import com.sysalin.tv.ui.screens.cast.TMDB_IMAGE_BASE
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the detail page shows for one title. */
data class MetaDetailsUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val meta: Meta? = null,
    /** Seasons in order, specials (0) last; empty for a movie. */
    val seasons: List<Int> = emptyList(),
    val selectedSeason: Int = 1,
    val episodesForSeason: List<Video> = emptyList(),
    /** Episodes marked or finished, as (season, episode). */
    val watchedEpisodes: Set<Pair<Int, Int>> = emptySet(),
    val episodeProgress: Map<Pair<Int, Int>, WatchProgress> = emptyMap(),
    val nextToWatch: NextToWatch? = null,
    val movieProgress: WatchProgress? = null,
    val isMovieWatched: Boolean = false,
    val comments: List<TraktComment> = emptyList(),
    val moreLikeThis: List<MetaPreview> = emptyList(),
    /** The films of the TMDB collection the title belongs to, and the collection's name. */
    val collection: List<MetaPreview> = emptyList(),
    val collectionTitle: String? = null,
    val shuffleSettings: EpisodeShuffleSettings = EpisodeShuffleSettings(),
    val blurUnwatchedEpisodes: Boolean = false,
    val detailImdbRatingsVisibility: DetailImdbRatingsVisibility = DetailImdbRatingsVisibility.SHOW,
    val episodeOptionsOverlayStyle: EpisodeOptionsOverlayStyle = EpisodeOptionsOverlayStyle.COMPACT,
    val librarySourceMode: LibrarySourceMode = LibrarySourceMode.LOCAL,
    val isInLibrary: Boolean = false,
    /** IMDb ratings of the episodes, as (season, episode). */
    val episodeRatings: Map<Pair<Int, Int>, Double> = emptyMap(),
    /** The trailer asked to play, its urls once resolved, and whether it failed to resolve or play. */
    val trailer: MetaTrailer? = null,
    val trailerStream: YouTubeStream? = null,
    val trailerFailed: Boolean = false,
) {
    /**
     * A movie has no seasons, because seasonsOf only counts videos that carry both a season and an
     * episode number.
     */
    val isSeries: Boolean get() = seasons.isNotEmpty()
}

/**
 * The detail page of a title: the route gives type, id and the addon the item came from; the meta
 * is fetched from the addons, then watched marks and progress of the active profile are laid over
 * its episodes.
 */
@HiltViewModel
class MetaDetailsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val metaRepository: MetaRepository,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val tmdbService: TmdbService,
    private val tmdbMetadataService: TmdbMetadataService,
    private val tmdbCollectionSourceResolver: TmdbCollectionSourceResolver,
    private val imdbEpisodeRatingsRepository: ImdbEpisodeRatingsRepository,
    private val mdbListRepository: MDBListRepository,
    private val mdbListSettingsDataStore: MDBListSettingsDataStore,
    private val libraryRepository: LibraryRepository,
    internal val watchProgressRepository: WatchProgressRepository,
    private val watchedItemsPreferences: WatchedItemsPreferences,
    private val trailerService: TrailerService,
    private val trailerSettingsDataStore: TrailerSettingsDataStore,
    private val traktAuthDataStore: TraktAuthDataStore,
    private val traktCommentsService: TraktCommentsService,
    private val traktRelatedService: TraktRelatedService,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val simklRelatedService: SimklRelatedService,
    private val simklAuthRepository: SimklAuthRepository,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val episodeShuffleStore: EpisodeShuffleStore,
    private val episodeShuffle: EpisodeShuffle,
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    private val profileManager: ProfileManager,
    private val sessionState: MetaDetailsSessionState,
    private val watchedSeriesStateHolder: WatchedSeriesStateHolder,
    val posterOptions: PosterOptionsController,
    private val libraryPreferences: LibraryPreferences,
    private val trackingLibraryProviderRegistry: TrackingLibraryProviderRegistry,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    val itemType: String = savedStateHandle.get<String>(KEY_TYPE).orEmpty()
    val itemId: String = savedStateHandle.get<String>(KEY_ID).orEmpty()
    // A blank addon url becomes null, so the repositories get no source addon rather than an empty
    // one.
    val addonBaseUrl: String? = savedStateHandle.get<String>(KEY_ADDON_BASE_URL)?.takeIf { it.isNotBlank() }

    // Starts from the settings last chosen for this title in this session, so the page shows them
    // at once; the store's flow collected in init replaces them when it emits.
    internal val _uiState = MutableStateFlow(
        MetaDetailsUiState(shuffleSettings = sessionState.shuffleSettings[itemId] ?: EpisodeShuffleSettings())
    )
    val uiState: StateFlow<MetaDetailsUiState> = _uiState.asStateFlow()

    // Each launch below is its own coroutine in viewModelScope, so all of them stop when the view
    // model is cleared; loadMeta runs first so the fetch starts before the collectors subscribe.
    init {
        loadMeta()
        viewModelScope.launch {
            episodeShuffleStore.settings(itemId).collect { settings -> _uiState.update { it.copy(shuffleSettings = settings) } }
        }
        // The library source picked in Settings: the app's own library, or a tracking service's watchlist.
        @OptIn(ExperimentalCoroutinesApi::class)
        viewModelScope.launch {
            // flatMapLatest cancels the previous inner flow when the mode changes, so a stale
            // source can't overwrite isInLibrary; updateLibraryState runs once for each mode
            // emitted.
            libraryPreferences.librarySourceMode.flatMapLatest { mode ->
                updateLibraryState(mode)
                // With no provider the app's own library answers, keyed by the addon id so "tmdb:"
                // titles match what was stored.
                val provider = libraryProvider(mode) ?: return@flatMapLatest libraryRepository.isInLibrary(addonItemId(), itemType)
                // Every new emission of the service's tabs reads all of those lists again to
                // decide membership.
                provider.listTabs.map { tabs -> inServiceLibrary(provider, tabs) }
            }.collect { inLibrary -> _uiState.update { it.copy(isInLibrary = inLibrary) } }
        }
        viewModelScope.launch {
            // Each emitted style is passed straight to the state.
            layoutPreferenceDataStore.episodeOptionsOverlayStyle.collect { updateEpisodeOptionsOverlayStyle(it) }
        }
        viewModelScope.launch {
            layoutPreferenceDataStore.detailImdbRatingsVisibility.collect { updateDetailImdbRatingsVisibility(it) }
        }
        viewModelScope.launch {
            // The id is resolved once; combine emits whenever any of the three flows emits, once
            // all three have emitted at least once, and the marks are narrowed to this title.
            val id = addonItemId()
            combine(
                watchProgressRepository.watchedItems,
                watchProgressRepository.getAllEpisodeProgress(id),
                watchProgressRepository.isWatched(id),
            ) { marks, episodeProgress, watched -> Triple(marks.filter { it.contentId == id }, episodeProgress, watched) }
                .collect { (marks, episodeProgress, watched) -> applyWatchState(marks, episodeProgress, watched) }
        }
    }

    /** Fetches the meta again, e.g. from the error's retry button. */
    fun loadMeta() {
        // Each call starts a new collection in viewModelScope.
        viewModelScope.launch {
            // Clears a previous error so the retry shows the loading state.
            _uiState.update { it.copy(isLoading = true, error = null) }
            val id = addonItemId()
            // transform lets one error result be swapped for a whole other flow while every other
            // result passes through unchanged.
            metaRepository.getMetaFromAllAddons(itemType, id, addonBaseUrl).transform { result ->
                // The addon the title came from is the first to serve it: its own meta is shown.
                if (result is NetworkResult.Error && result.code == NetworkResult.SOURCE_SUFFICIENT_CODE) {
                    emitAll(metaRepository.getMetaFromPrimaryAddon(itemType, id))
                } else {
                    emit(result)
                }
            }.collect { result ->
                when (result) {
                    is NetworkResult.Success -> onMetaLoaded(result.data)
                    is NetworkResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.message) }
                    // Loading is ignored because isLoading was already set to true above.
                    NetworkResult.Loading -> Unit
                }
            }
        }
    }

    /** A "tmdb:" id (a TMDB collection's film, a cast credit) opens under the IMDb id TMDB gives it, the id addons serve. */
    private suspend fun addonItemId(): String =
        itemId.takeIf { it.startsWith("tmdb:") }?.let { KinoHubIdBridge.imdbFor(itemType, it) } ?: itemId

    /** The hero's library button: adds the title to the library or takes it out (the source's watchlist while a service is the source). */
    fun toggleLibrary(meta: Meta) {
        // In local mode the repository toggles the entry and the isInLibrary flow started in init
        // updates the state; in service mode the state is refreshed here by hand.
        viewModelScope.launch {
            val item = meta.toPreview().toLibraryEntryInput(addonBaseUrl.orEmpty())
            val provider = libraryProvider(_uiState.value.librarySourceMode) ?: return@launch libraryRepository.toggleLibrary(item)
            // The choice between add and remove follows the current state; a failure is swallowed,
            // and membership is then read again from the service, so the button shows what the
            // service really holds.
            runCatching { if (_uiState.value.isInLibrary) provider.removeFromWatchlist(item) else provider.addToWatchlist(item) }
            val inLibrary = inServiceLibrary(provider, provider.listTabs.first())
            _uiState.update { it.copy(isInLibrary = inLibrary) }
        }
    }

    /** The service whose lists are the library; null for the app's own library. */
    private fun libraryProvider(mode: LibrarySourceMode): TrackingLibraryProvider? =
        trackingLibraryProviderRegistry.provider(mode.trackingProviderId())

    /**
     * Whether the title is in any of the service's lists that the Library shows (Simkl keeps a title
     * under its status, not in one watchlist); a list that can't be read holds nothing.
     */
    private suspend fun inServiceLibrary(provider: TrackingLibraryProvider, tabs: List<LibraryListTab>): Boolean {
        val id = addonItemId()
        // A match needs both the id and the type; a list whose read throws becomes empty through
        // quietly and so never counts as containing the title.
        return tabs.any { tab -> quietly { provider.listItems(tab.key) }.any { it.id == id && it.type == itemType } }
    }

    private fun onMetaLoaded(meta: Meta) {
        val seasons = seasonsOf(meta)
        // Season choice in order: the next-to-watch season if it exists, then the season already
        // selected, then the first one (the lowest regular season, since specials are last), and
        // for a movie the unchanged current value. With seasons [1, 2, 0], a selected season of 5
        // and no next episode, 1 is chosen.
        _uiState.update { current ->
            val season = current.nextToWatch?.nextSeason?.takeIf { it in seasons }
                ?: current.selectedSeason.takeIf { it in seasons }
                ?: seasons.firstOrNull()
                ?: current.selectedSeason
            current.copy(
                isLoading = false,
                error = null,
                meta = meta,
                seasons = seasons,
                selectedSeason = season,
                episodesForSeason = episodesOf(meta, season),
                nextToWatch = nextToWatchOf(meta, current.watchedEpisodes, current.episodeProgress),
            )
        }
        // Only a movie gets movie progress; each progress value from the flow replaces the
        // previous one.
        if (seasons.isEmpty()) {
            viewModelScope.launch {
                flow { emitMovieProgress(this@MetaDetailsViewModel, meta.id) }
                    .collect { progress -> _uiState.update { it.copy(movieProgress = progress) } }
            }
        }
        // Ratings are only looked up for IMDb ids; substringBefore drops anything from the first
        // colon on, so "tt1:2" asks for "tt1".
        if (seasons.isNotEmpty() && meta.id.startsWith("tt")) {
            viewModelScope.launch {
                val episodes = meta.videos.map { AddonEpisodeAirDate(it.season, it.episode, it.released) }
                val ratings = imdbEpisodeRatingsRepository.episodeRatings(meta.id.substringBefore(':'), episodes)
                _uiState.update { it.copy(episodeRatings = ratings) }
            }
        }
        // && binds tighter than ||: TMDB is asked for any movie, for a series with no cast, or for
        // a series with neither companies nor networks.
        if (seasons.isEmpty() || meta.castMembers.isEmpty() || meta.productionCompanies.isEmpty() && meta.networks.isEmpty()) {
            viewModelScope.launch { loadTmdbCredits(meta, if (seasons.isEmpty()) "movie" else "tv") }
        }
        // A missing or short overview gives way to the title's plot from Wikipedia, when it is worth showing.
        viewModelScope.launch {
            // The TMDB number is passed only for "tmdb:" ids, so "tmdb:603" gives "603"; for any
            // other id substringAfter returns its empty default and ifEmpty turns it into null.
            val plot = KinoHubWikiPlot.plot(meta.imdbId ?: meta.id, meta.id.substringAfter("tmdb:", "").ifEmpty { null }, seasons.isNotEmpty(), KinoHubStreamLabels.uiLanguage())
            if (!KinoHubWikiPlot.worthShowing(plot, meta.description)) return@launch
            _uiState.update { current ->
                val shown = current.meta?.takeIf { it.id == meta.id } ?: return@update current
                current.copy(meta = shown.copy(description = plot))
            }
        }
        // The trailers TMDB and the trailer service know join the addon's own.
        viewModelScope.launch {
            val found = quietly { trailerService.trailers(meta.id, meta.type) }
            _uiState.update { current ->
                val shown = current.meta?.takeIf { it.id == meta.id } ?: return@update current
                // distinctBy keeps the first entry for each source, so the addon's own trailers
                // win over found ones with the same source.
                current.copy(meta = shown.copy(trailers = (shown.trailers + found).distinctBy { it.source }))
            }
        }
        viewModelScope.launch {
            // A failed request leaves the comments empty instead of failing the page.
            val comments = quietly { traktCommentsService.comments(meta.id, meta.type) }
            _uiState.update { it.copy(comments = comments) }
        }
        viewModelScope.launch {
            // Simkl is only asked when Trakt gives nothing, whether because it failed or because
            // it returned an empty list.
            val related = quietly { traktRelatedService.related(meta.id, meta.type) }
                .ifEmpty { quietly { simklRelatedService.related(meta.id, meta.type) } }
            _uiState.update { it.copy(moreLikeThis = related) }
        }
    }

    /**
     * The cast and companies/networks TMDB gives the title, where the addon's meta has none, the
     * runtime of the two that `khRuntimeChoice` keeps (none when they disagree), and the films of
     * the TMDB collection a movie belongs to.
     */
    private suspend fun loadTmdbCredits(meta: Meta, mediaType: String) {
        // Without a TMDB id that parses as an integer, or without details, nothing changes.
        val tmdbId = tmdbService.ensureTmdbId(meta.id, meta.type)?.toIntOrNull() ?: return
        // The language is read once from the settings' current value, not collected.
        val details = tmdbMetadataService.titleDetails(tmdbId, mediaType, tmdbSettingsDataStore.settings.value.language) ?: return
        val cast = details.castMembers()
        // Builds logo urls at w300 size; a company without a logo keeps a null logo.
        fun companies(list: List<TmdbCompanyDto>?) = list.orEmpty().map { company ->
            MetaCompany(company.name.orEmpty(), company.logoPath?.let { "$TMDB_IMAGE_BASE/w300$it" }, company.id)
        }
        // Only the fields the addon left empty are filled; runtime is TMDB's movie runtime, or
        // else its first episode run time, put through khRuntimeChoice, and a numeric choice is
        // formatted by duration while any other text is kept as it is.
        _uiState.update { current ->
            val shown = current.meta?.takeIf { it.id == meta.id } ?: return@update current
            current.copy(
                meta = shown.copy(
                    castMembers = shown.castMembers.ifEmpty { cast },
                    productionCompanies = shown.productionCompanies.ifEmpty { companies(details.productionCompanies) },
                    networks = shown.networks.ifEmpty { companies(details.networks) },
                    runtime = khRuntimeChoice(details.runtime ?: details.episodeRunTime?.firstOrNull(), shown.runtime)
                        ?.let { runtime -> runtime.toIntOrNull()?.let(KinoHubVersionLabels::duration) ?: runtime },
                ),
            )
        }
        // Only titles TMDB places in a collection get the collection row.
        val collection = details.belongsToCollection ?: return
        val films = quietly { tmdbCollectionSourceResolver.items(TmdbCollectionSource(collection.id, collection.name)) }
        // Same-title check as above, so a collection that arrives late can't attach to another
        // title.
        _uiState.update { current ->
            if (current.meta?.id != meta.id) current
            else current.copy(collection = films, collectionTitle = khCollectionTitle(collection.name, KinoHubStreamLabels.uiLanguage()))
        }
    }

    // Marks without a season or an episode (the movie's own mark) are left out of the set; the
    // movie's watched flag arrives separately.
    private fun applyWatchState(marks: List<WatchedItem>, episodeProgress: Map<Pair<Int, Int>, WatchProgress>, movieWatched: Boolean) {
        val watched = marks.mapNotNullTo(HashSet()) { mark ->
            val season = mark.season ?: return@mapNotNullTo null
            val episode = mark.episode ?: return@mapNotNullTo null
            season to episode
        }
        // The next episode is only worked out once a meta is loaded; until then it stays null.
        _uiState.update { current ->
            current.copy(
                watchedEpisodes = watched,
                episodeProgress = episodeProgress,
                isMovieWatched = movieWatched,
                nextToWatch = current.meta?.let { nextToWatchOf(it, watched, episodeProgress) },
            )
        }
    }

    // Does nothing before the meta loads, for a season the title doesn't have, or when the season
    // is already selected.
    fun selectSeason(season: Int) {
        _uiState.update { current ->
            val meta = current.meta ?: return@update current
            if (season !in current.seasons || season == current.selectedSeason) current
            else current.copy(selectedSeason = season, episodesForSeason = episodesOf(meta, season))
        }
    }

    fun isEpisodeWatched(video: Video): Boolean {
        // A video without a season or an episode number never counts as watched.
        val key = (video.season ?: return false) to (video.episode ?: return false)
        val state = _uiState.value
        // Watched means either marked or with progress that counts as completed.
        return key in state.watchedEpisodes || state.episodeProgress[key]?.isCompleted() == true
    }

    /** Marks an episode watched, or clears its mark when it already has one. */
    fun toggleEpisodeWatched(video: Video) {
        // Episodes without numbers, or a page without a meta, can't be marked.
        val season = video.season ?: return
        val episode = video.episode ?: return
        val meta = _uiState.value.meta ?: return
        viewModelScope.launch {
            val item = WatchedItem(meta.id, meta.type, meta.name, season, episode, System.currentTimeMillis())
            // The choice uses only the marks, not progress, so a finished but unmarked episode
            // gets marked rather than cleared.
            if ((season to episode) in _uiState.value.watchedEpisodes) {
                watchedItemsPreferences.unmarkWatched(meta.id, season, episode)
                watchProgressRepository.reportUnmarkedWatched(listOf(item))
            } else {
                watchedItemsPreferences.markWatched(item)
                watchProgressRepository.reportMarkedWatched(listOf(item))
            }
        }
    }

    /** Marks every aired episode of the seasons before [season] watched (specials excluded). */
    fun markPreviousSeasonsWatched(season: Int) {
        // One timestamp is shared by the whole batch.
        val meta = _uiState.value.meta ?: return
        val now = System.currentTimeMillis()
        viewModelScope.launch {
            // For season 3 this takes seasons 1 and 2; season 0 and unaired episodes are skipped,
            // as are ones already marked, and the !! can't throw because the first filter kept
            // only numbered videos.
            val items = meta.videos
                .filter { video -> video.season?.let { it in 1 until season } == true && video.episode != null && video.hasAired }
                .filter { (it.season!! to it.episode!!) !in _uiState.value.watchedEpisodes }
                .map { video -> WatchedItem(meta.id, meta.type, meta.name, video.season, video.episode, now) }
            items.forEach { watchedItemsPreferences.markWatched(it) }
            // The repository gets a single report for the batch, and none when there was nothing
            // to mark.
            if (items.isNotEmpty()) watchProgressRepository.reportMarkedWatched(items)
        }
    }

    /** Marks the title (a movie) watched, or clears its mark. */
    fun toggleMovieWatched() {
        // A movie's mark carries no season or episode, hence the two nulls when clearing it.
        val meta = _uiState.value.meta ?: return
        viewModelScope.launch {
            val item = WatchedItem(meta.id, meta.type, meta.name, watchedAt = System.currentTimeMillis())
            if (_uiState.value.isMovieWatched) {
                watchedItemsPreferences.unmarkWatched(meta.id, null, null)
                watchProgressRepository.reportUnmarkedWatched(listOf(item))
            } else {
                watchedItemsPreferences.markWatched(item)
                watchProgressRepository.reportMarkedWatched(listOf(item))
            }
        }
    }

    /** Resolves [trailer] (a YouTube video through the in-app extractor) and plays it on the page. */
    fun playTrailer(trailer: MetaTrailer) {
        // Clears the previous stream and failure first, so the page shows the new trailer as
        // loading.
        _uiState.update { it.copy(trailer = trailer, trailerStream = null, trailerFailed = false) }
        viewModelScope.launch {
            val stream = trailerService.resolve(trailer)
            // If another trailer was chosen or the trailer stopped while resolving, the result is
            // dropped; a null stream marks the trailer failed.
            _uiState.update { if (it.trailer != trailer) it else it.copy(trailerStream = stream, trailerFailed = stream == null) }
        }
    }

    /** The trailer could not play: the page offers to retry. */
    fun onTrailerFailed() = _uiState.update { it.copy(trailerStream = null, trailerFailed = true) }

    // Resets all three trailer fields, which hides the player.
    fun stopTrailer() = _uiState.update { it.copy(trailer = null, trailerStream = null, trailerFailed = false) }

    /** Keeps the shuffle settings of this title for the profile; true once they are kept. */
    suspend fun saveShuffleSettings(settings: EpisodeShuffleSettings): Boolean {
        // The session copy is written before the store, so it holds the new settings even when the
        // store write fails.
        sessionState.shuffleSettings[itemId] = settings
        try {
            // Only an IOException returns false; other exceptions propagate to the caller, and in
            // both cases the state is left as it was.
            episodeShuffleStore.saveSettings(itemId, settings)
        } catch (e: java.io.IOException) {
            return false
        }
        _uiState.update { it.copy(shuffleSettings = settings) }
        return true
    }

    // Cancellation is rethrown so the job still stops when the scope is cancelled; any other
    // exception becomes an empty list.
    private suspend fun <T> quietly(block: suspend () -> List<T>): List<T> = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        emptyList()
    }

    // Keys of the route arguments read from SavedStateHandle in the constructor.
    companion object {
        const val KEY_TYPE = "type"
        const val KEY_ID = "id"
        const val KEY_ADDON_BASE_URL = "addonBaseUrl"
    }
}

/** Seasons that have numbered episodes, in order, with specials (season 0) last. */
internal fun seasonsOf(meta: Meta): List<Int> {
    // Videos with seasons 2, 0 and 1, each with episode numbers, give the sorted list [0, 1, 2],
    // which is then reordered to [1, 2, 0].
    val seasons = meta.videos.mapNotNull { video -> video.season?.takeIf { video.episode != null } }.distinct().sorted()
    return seasons.filter { it > 0 } + seasons.filter { it == 0 }
}

/**
 * The season's numbered episodes in episode order; videos without an episode number are left out.
 */
internal fun episodesOf(meta: Meta, season: Int): List<Video> =
    meta.videos.filter { it.season == season && it.episode != null }.sortedBy { it.episode }

/**
 * The first aired regular episode after the furthest one watched or started; with nothing watched,
 * the first episode. Null when the show is caught up.
 */
internal fun nextToWatchOf(
    meta: Meta,
    watched: Set<Pair<Int, Int>>,
    progress: Map<Pair<Int, Int>, WatchProgress>,
): NextToWatch? {
    // Specials and unnumbered videos are dropped, and the rest are sorted by season, then episode.
    val episodes = meta.videos
        .filter { (it.season ?: 0) > 0 && it.episode != null }
        .sortedWith(compareBy({ it.season }, { it.episode }))
    if (episodes.isEmpty()) return null
    // The latest episode that was started but not finished.
    val inProgress = episodes.lastOrNull { progress[it.season!! to it.episode!!]?.isInProgress() == true }
    // Index of the furthest episode done; -1 when none is, so the drop below starts from the first
    // episode.
    val lastDone = episodes.indexOfLast { key(it) in watched || progress[key(it)]?.isCompleted() == true }
    // With E1 watched and E3 in progress, lastDone is 0 and E3 (index 2) comes next. With E3
    // watched and E2 in progress, E2 loses and drop(3) leaves nothing, so the result is null.
    val next = when {
        inProgress != null && episodes.indexOf(inProgress) > lastDone -> inProgress
        else -> episodes.drop(lastDone + 1).firstOrNull { it.hasAired }
    } ?: return null
    return NextToWatch(nextVideoId = next.id, nextSeason = next.season, nextEpisode = next.episode)
}

/**
 * Only called with videos already filtered to a non-null season and episode, so the !! can't
 * throw.
 */
private fun key(video: Video): Pair<Int, Int> = video.season!! to video.episode!!

/** The cast TMDB's credits give a title: the detail page's and the player's pause screen. */
internal fun TmdbTitleDetailsDto.castMembers(): List<MetaCastMember> = credits?.cast.orEmpty().map { member ->
    MetaCastMember(member.name.orEmpty(), member.character, member.profilePath?.let { "$TMDB_IMAGE_BASE/w185$it" }, member.id)
}
