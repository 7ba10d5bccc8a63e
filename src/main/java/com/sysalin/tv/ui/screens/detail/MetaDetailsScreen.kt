/*
 * Renders a title's detail page for D-pad use. MetaDetailsScreen links the view model's state and
 * actions to MetaDetailsContent, which lays the page out as one LazyColumn of keyed items: hero,
 * resume line, genres, seasons, episodes, people tabs and row, company rows, comments and
 * trailers. It also adds an episode-options overlay and a shuffle dialog on top. Much of the state
 * drives focus: before opening a cast member, company, collection title or related title, the page
 * records the target and sets restoreOnNextResume, so that ON_RESUME or a new restoreFocusToken
 * value can send focus back to it. Scrolling goes through a BringIntoViewSpec provided to the
 * column and through bringIntoViewResponder modifiers, which keep the page still at first focus
 * and behind a playing trailer, and make it jump instead of animate during rapid Up/Down. The item
 * positions episodesIndex and trailersIndex are counted by hand, so they must follow the column's
 * item order.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.onFocusedBoundsChanged
import androidx.compose.foundation.relocation.bringIntoViewResponder
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.FilterChip
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import coil3.size.Size
import com.sysalin.tv.R
import com.sysalin.tv.data.repository.TraktComment
import com.sysalin.tv.domain.model.DetailImdbRatingsVisibility
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.MetaCastMember
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.MetaTrailer
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.kinohub.KhGenreChips
import com.sysalin.tv.kinohub.KinoHubTrailers
import com.sysalin.tv.ui.components.TrailerVideo
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsDialog
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.rememberLongPressKeyTracker
import kotlinx.coroutines.launch

/**
 * The detail page of a title (route Detail: detail/{type}/{id}?addonBaseUrl=). [onPlay] plays an
 * episode (or, for a movie, the title's own video); the other callbacks open the related pages.
 */
@Composable
fun MetaDetailsScreen(
    onBackPress: () -> Unit,
    onPlay: (meta: Meta, video: Video?) -> Unit,
    onNavigateToDetail: (id: String, type: String) -> Unit,
    onNavigateToCastDetail: (personId: Int, name: String) -> Unit,
    onNavigateToTmdbEntityBrowse: (kind: String, id: Int, label: String, mediaType: String) -> Unit,
    returnEpisodeFocusRequest: DetailReturnEpisodeFocusRequest? = null,
    viewModel: MetaDetailsViewModel = hiltViewModel(),
) {
    // Always enabled, so Back leaves the page unless a handler composed later, such as the
    // trailer's handler inside MetaDetailsContent, is enabled and takes Back first.
    BackHandler(onBack = onBackPress)
    // Collected with the lifecycle, so collection pauses while the lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // MetaDetailsContent sees only state and callbacks, with every view model action passed as a
    // reference. More opens the poster options for a preview copy of the title, with an empty base
    // URL when the view model has none.
    MetaDetailsContent(
        uiState = uiState,
        onRetry = viewModel::loadMeta,
        onSeasonSelected = viewModel::selectSeason,
        onToggleEpisodeWatched = viewModel::toggleEpisodeWatched,
        onToggleMovieWatched = viewModel::toggleMovieWatched,
        onMarkPreviousSeasonsWatched = viewModel::markPreviousSeasonsWatched,
        onSaveShuffleSettings = viewModel::saveShuffleSettings,
        onLibrary = viewModel::toggleLibrary,
        onMore = { meta -> viewModel.posterOptions.show(meta.toPreview(), viewModel.addonBaseUrl.orEmpty()) },
        onPlay = onPlay,
        onNavigateToDetail = onNavigateToDetail,
        onNavigateToCastDetail = onNavigateToCastDetail,
        onNavigateToTmdbEntityBrowse = onNavigateToTmdbEntityBrowse,
        onPlayTrailer = viewModel::playTrailer,
        onStopTrailer = viewModel::stopTrailer,
        onTrailerFailed = viewModel::onTrailerFailed,
        returnEpisodeFocusRequest = returnEpisodeFocusRequest,
    )
    // Composed next to the page. Its Play does nothing until a title has loaded, and then plays
    // the title with no particular video, as a movie's Play does.
    PosterOptionsDialog(
        controller = viewModel.posterOptions,
        scope = viewModel.viewModelScope,
        onOpenDetails = { item, _ -> onNavigateToDetail(item.id, item.apiType) },
        onPlay = { uiState.meta?.let { onPlay(it, null) } },
    )
}

/** The page for a given state, without a view model. */
@OptIn(ExperimentalTvMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun MetaDetailsContent(
    uiState: MetaDetailsUiState,
    onRetry: () -> Unit,
    onSeasonSelected: (Int) -> Unit,
    onToggleEpisodeWatched: (Video) -> Unit,
    onToggleMovieWatched: () -> Unit,
    onMarkPreviousSeasonsWatched: (Int) -> Unit,
    onSaveShuffleSettings: suspend (com.sysalin.tv.domain.model.EpisodeShuffleSettings) -> Boolean,
    onLibrary: (Meta) -> Unit,
    onMore: (Meta) -> Unit = {},
    onPlay: (Meta, Video?) -> Unit,
    onNavigateToDetail: (String, String) -> Unit,
    onNavigateToCastDetail: (Int, String) -> Unit,
    onNavigateToTmdbEntityBrowse: (String, Int, String, String) -> Unit = { _, _, _, _ -> },
    onPlayTrailer: (MetaTrailer) -> Unit = {},
    onStopTrailer: () -> Unit = {},
    onTrailerFailed: () -> Unit = {},
    returnEpisodeFocusRequest: DetailReturnEpisodeFocusRequest? = null,
    listState: LazyListState = rememberLazyListState(),
) {
    // With no title yet, the page shows only the error with a Retry that calls onRetry, or a
    // loading line. It returns before any state below is remembered or any effect starts.
    val meta = uiState.meta
    if (meta == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (uiState.error != null) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = uiState.error, color = SysalinTheme.colors.textSecondary)
                    Button(onClick = onRetry, content = retryLambda)
                }
            } else {
                Text(text = stringResource(R.string.random_episode_loading), color = SysalinTheme.colors.textSecondary)
            }
        }
        return
    }
    // Focus targets handed to the hero, the season tabs and the episode list. playFocusRequester
    // is also where focus goes when a trailer stream starts.
    val playFocusRequester = remember { FocusRequester() }
    val shuffleFocusRequester = remember { FocusRequester() }
    val seasonFocusRequester = remember { FocusRequester() }
    val episodeFocusRequester = remember { FocusRequester() }
    val firstEpisodeFocusRequester = remember { FocusRequester() }
    val firstCastFocusRequester = remember { FocusRequester() }
    // showShuffle opens EpisodeShuffleDialog, and a non-null episodeOptionsFor opens
    // EpisodeOptionsOverlay for that episode. Each is cleared by its own dismiss or play.
    var showShuffle by remember { mutableStateOf(false) }
    var episodeOptionsFor by remember { mutableStateOf<Video?>(null) }
    // Season-tab bookkeeping that only SeasonTabsItemContent uses. It is remembered here rather
    // than inside the seasons item, so it is kept when that lazy item leaves the screen.
    val seasonTabRequesters = remember { mutableMapOf<Int, FocusRequester>() }
    val lastFocusedSeason = remember { mutableStateOf<Int?>(null) }
    val suppressSeasonFocusSwitch = remember { mutableStateOf(false) }
    val pendingSeason = remember { mutableStateOf<Int?>(null) }
    val isSeries = uiState.isSeries
    val context = LocalContext.current
    // The logo stands in for the title only once it has loaded.
    val logoPainter = rememberAsyncImagePainter(ImageRequest.Builder(context).data(meta.logo).size(Size.ORIGINAL).build())
    val logoState by logoPainter.state.collectAsState()
    // The video that Play Next points at: nextToWatch's video id looked up among all of the
    // title's videos. It is null when nothing is next or when that id is not among them.
    val nextVideo = uiState.nextToWatch?.nextVideoId?.let { id -> meta.videos.firstOrNull { it.id == id } }
    val scope = rememberCoroutineScope()
    // The trailer section's place in the list (its end), where the hero's Trailer button jumps.
    val trailerFocusRequester = remember { FocusRequester() }
    // The resume line appears only for a movie whose saved progress is part-way; a series never
    // shows it.
    val resumeShown = uiState.movieProgress?.takeIf { !isSeries && it.isInProgress() } != null
    // The people section's tabs, each shown once it has someone or something: the cast, the TMDB
    // collection the title belongs to (a tab, not split into a row of its own) and more like this.
    val visiblePeopleTabs = listOfNotNull(
        PeopleSectionTab.CAST.takeIf { meta.castMembers.isNotEmpty() },
        PeopleSectionTab.COLLECTION.takeIf { uiState.collection.isNotEmpty() },
        PeopleSectionTab.MORE_LIKE_THIS.takeIf { uiState.moreLikeThis.isNotEmpty() },
    )
    // Fixed false, so the collection always stays a tab of the people section. The restore helpers
    // still take it as an argument.
    val shouldSplitCollection = false
    // Counts the items that come before the trailers item, which makes it that item's index.
    // Example: a series with genres, season 2 selected, a cast, production companies only and 10
    // episodes counts hero, genres, seasons, mark-previous, people tabs, people row and companies
    // as 7, plus 10 episodes, giving 17. Those items fill positions 0 to 16, so trailers is item
    // 17. A new section placed before trailers needs a flag here.
    val trailersIndex = listOf(
        // The people section is two items: its tabs and the active tab's row.
        true, resumeShown, meta.genres.isNotEmpty(), isSeries, isSeries && uiState.selectedSeason > 1, visiblePeopleTabs.isNotEmpty(),
        visiblePeopleTabs.isNotEmpty(), meta.productionCompanies.isNotEmpty(), meta.networks.isNotEmpty(), uiState.comments.isNotEmpty(),
    ).count { it } + (if (isSeries) uiState.episodesForSeason.size else 0)
    // The index of the first episode row. The items above it are hero, resume, genres, seasons
    // and, past season 1, the mark-previous button. Example: a series with genres on season 1
    // gives 3 (hero 0, genres 1, seasons 2).
    val episodesIndex = listOf(true, resumeShown, meta.genres.isNotEmpty(), isSeries, isSeries && uiState.selectedSeason > 1).count { it }
    // A failed trailer counts as not playing, both for the hero and for the choice of scroll spec
    // below.
    val trailerPlaying = uiState.trailer != null && !uiState.trailerFailed
    var heroFocused by remember { mutableStateOf(false) }

    // Play starts the next episode to watch, else the first of the selected season, and for a
    // movie the title itself with no video. A series shows as watched only when nothing is next
    // and some episode is watched. Its Watched button marks the seasons before nextToWatch's next
    // season, and does nothing when nothing is next. Trailer launches goToTrailersFocus with
    // trailersIndex and the first trailer's requester. The IMDb rating is removed from the meta
    // when the setting is HIDE.
    val hero = HeroSectionExternalLambda(
        isPlaybackActive = false,
        nextToWatch = uiState.nextToWatch,
        onLibraryButtonClick = { onLibrary(meta) },
        onPlayButtonClick = { onPlay(meta, if (isSeries) nextVideo ?: uiState.episodesForSeason.firstOrNull() else null) },
        playButtonFocusRequester = playFocusRequester,
        episodeFileCount = 0,
        onShuffle = { showShuffle = true },
        onPlayNext = { onPlay(meta, nextVideo) },
        onMore = { onMore(meta) },
        isFavorite = false,
        onShuffleSettingsClick = { showShuffle = true },
        isWatched = if (isSeries) uiState.nextToWatch == null && uiState.watchedEpisodes.isNotEmpty() else uiState.isMovieWatched,
        posterPainter = meta.poster?.let { rememberAsyncImagePainter(it) },
        onWatchedButtonClick = {
            if (isSeries) uiState.nextToWatch?.nextSeason?.let(onMarkPreviousSeasonsWatched) else onToggleMovieWatched()
        },
        onFavoriteButtonClick = {},
        meta = if (uiState.detailImdbRatingsVisibility == DetailImdbRatingsVisibility.HIDE) meta.copy(imdbRating = null) else meta,
        isInLibrary = uiState.isInLibrary,
        librarySourceMode = uiState.librarySourceMode,
        onTrailerButtonClick = { scope.launch { goToTrailersFocus(false, trailerFocusRequester, trailerFocusRequester, listState, trailersIndex) } },
        isTrailerPlaying = trailerPlaying,
        logoPainter = logoPainter.takeIf { meta.logo != null && logoState is AsyncImagePainter.State.Success },
        isPlayButtonFocused = heroFocused,
        shuffleSettings = uiState.shuffleSettings,
        isShuffleButtonVisible = isSeries,
        onEpisodeFileButtonClick = {},
        shuffleButtonFocusRequester = shuffleFocusRequester,
    )

    // Where to come back to after a child page (e.g. a genre's browse page) closes.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The scroll position to come back to. It is handed both to the genre navigation and to the
    // resume restore. It is plain remember, so it is kept only while this composition lives.
    val savedRestoreScrollIndex = remember { mutableIntStateOf(0) }
    val savedRestoreScrollOffset = remember { mutableIntStateOf(0) }
    // Kept while a child page is on top (the page leaves the composition), for the return.
    val restoreOnNextResume = rememberSaveable { mutableStateOf(false) }
    // A new value starts a focus restore: the LaunchedEffect keyed on it, CastRow and KhGenreChips
    // all read it. companyRestoreToken plays the same part for the company rows only.
    val restoreFocusToken = remember { mutableIntStateOf(0) }
    val companyRestoreToken = remember { mutableIntStateOf(0) }
    // The kind of target to refocus on return, and the id or index of each kind. The saveable ones
    // survive the page leaving the composition; the episode id, being plain remember, does not.
    // pendingRestoreGenreIndex uses -1 for none.
    val pendingRestoreType = rememberSaveable { mutableStateOf<RestoreTarget?>(null) }
    val pendingRestoreEpisodeId = remember { mutableStateOf<String?>(null) }
    val pendingRestoreCastPersonId = rememberSaveable { mutableStateOf<Int?>(null) }
    val pendingRestoreMoreLikeItemId = rememberSaveable { mutableStateOf<String?>(null) }
    val pendingRestoreCollectionItemId = rememberSaveable { mutableStateOf<String?>(null) }
    val pendingRestoreCompanyId = rememberSaveable { mutableStateOf<Int?>(null) }
    val pendingRestoreGenreIndex = rememberSaveable { mutableIntStateOf(-1) }
    // Starts on the cast tab and is saveable, so the tab that was shown before a child page is
    // shown again on return.
    val activePeopleTab = rememberSaveable { mutableStateOf(PeopleSectionTab.CAST) }
    // One requester for every tab, visible or not, so getValue on this map never misses; only the
    // visible tabs attach theirs.
    val peopleTabRequesters = remember { PeopleSectionTab.entries.associateWith { FocusRequester() } }
    // Whenever the set of visible tabs changes (lists compare by content), it is passed to
    // resetActivePeopleTab together with the split flag, the active tab and the pending restore
    // type.
    LaunchedEffect(visiblePeopleTabs) { resetActivePeopleTab(visiblePeopleTabs, shouldSplitCollection, activePeopleTab, pendingRestoreType) }
    // Every ON_RESUME, including a return from a child page, hands the pending restore state to
    // launchPendingFocusRestore. The observer is added once per lifecycle owner, and the effect's
    // disposable is built from that same owner and observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                launchPendingFocusRestore(
                    childOverlayVisible = false,
                    scope = scope,
                    restoreOnNextResume = restoreOnNextResume,
                    pendingRestoreType = pendingRestoreType,
                    savedRestoreScrollIndex = savedRestoreScrollIndex,
                    savedRestoreScrollOffset = savedRestoreScrollOffset,
                    listState = listState,
                    companyRestoreToken = companyRestoreToken,
                    restoreFocusToken = restoreFocusToken,
                )
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverRemovalDisposable(lifecycleOwner, observer)
    }
    // First focus: the episode the page was left from (after its season is shown), else the hero;
    // back from a child page with a recorded target (a genre, cast member, company, title), that target.
    val initialHeroFocusRequested = remember { mutableStateOf(restoreOnNextResume.value) }
    val lastReturnFocusRestoreId = remember { mutableStateOf<String?>(null) }
    val consumeReturnEpisodeFocusOnClear = remember { mutableStateOf(false) }
    // Re-runs whenever the title, the selected season, that season's episodes or the return
    // request change. The restore object gets onSeasonSelected and the list state, so one run can
    // switch the season and a later run sees the new episodes.
    LaunchedEffect(meta.id, uiState.selectedSeason, uiState.episodesForSeason, returnEpisodeFocusRequest) {
        MetaDetailsContentRestoreFocus(
            isSeries, returnEpisodeFocusRequest, meta, uiState.episodesForSeason, uiState.selectedSeason,
            uiState.nextToWatch, uiState.seasons, initialHeroFocusRequested, lastReturnFocusRestoreId, onSeasonSelected,
            listState, consumeReturnEpisodeFocusOnClear, lifecycleOwner, restoreOnNextResume, restoreFocusToken,
            pendingRestoreType, pendingRestoreEpisodeId, pendingRestoreCastPersonId, pendingRestoreMoreLikeItemId,
            pendingRestoreCollectionItemId, pendingRestoreCompanyId,
        ).run()
    }
    // While the hero takes its first focus (until the first key) the page does not scroll to it, so
    // it opens at its top, as the hero grows with the parts that load after it.
    val heroFocusRestoring = remember { mutableStateOf(true) }
    // Runs once per title, and trailerPlaying is read as it was at launch.
    LaunchedEffect(meta.id) {
        restoreHeroFocus(
            returnEpisodeFocusRequest, trailerPlaying, initialHeroFocusRequested, pendingRestoreType, pendingRestoreEpisodeId, playFocusRequester,
        )
    }
    val moreLikeThisFocusRequester = remember { FocusRequester() }
    val collectionFocusRequester = remember { FocusRequester() }
    // Each new token first restores the people tab, then the episode or related-title card
    // recorded before leaving. The episode branch falls through to the check below; the effect
    // goes on only when a collection or more-like-this id is set, and the collection wins when
    // both are.
    LaunchedEffect(restoreFocusToken.intValue) {
        restoreActivePeopleTab(shouldSplitCollection, visiblePeopleTabs, pendingRestoreType, activePeopleTab)
        if (pendingRestoreType.value == RestoreTarget.EPISODE && pendingRestoreEpisodeId.value != null) {
            // The episode is brought to the top first when it is not on screen (its row then stays put).
            val index = uiState.episodesForSeason.indexOfFirst { it.id == pendingRestoreEpisodeId.value }
            val info = listState.layoutInfo
            if (index >= 0 && hasVisibleItems(info) && !selectedIndexVisible(info, episodesIndex + index)) {
                scrollToEpisodeListItem(listState, episodesIndex + index)
            }
            // This requester goes to EpisodeItem as selectedEpisodeFocusRequester, together with a
            // selectedEpisodeId that prefers this pending id.
            episodeFocusRequester.requestFocusAfterFrames()
        }
        // Back from a collection's or a more-like-this title: its card takes the focus (a genre chip
        // is KhGenreChips' own).
        val (itemId, requester) = when {
            pendingRestoreCollectionItemId.value != null -> pendingRestoreCollectionItemId to collectionFocusRequester
            pendingRestoreMoreLikeItemId.value != null -> pendingRestoreMoreLikeItemId to moreLikeThisFocusRequester
            else -> return@LaunchedEffect
        }
        // Marks the first focus as handled and requests focus on the card. It then clears the id
        // and the type, so a later token finds nothing left to restore.
        initialHeroFocusRequested.value = true
        requester.requestFocusAfterFrames()
        itemId.value = null
        pendingRestoreType.value = null
    }
    // A genre chip reports its index and label. The navigation runs in a coroutine, using the
    // genre as both raw value and label and taking the media type from isSeries. It receives every
    // restore state, pendingRestoreGenreIndex included.
    val onGenreClick: (Int, String) -> Unit = { index, genre ->
        scope.launch {
            genreRestoreNavigation(
                raw = genre,
                tv = isSeries,
                index = index,
                onNavigateToTmdbEntityBrowse = onNavigateToTmdbEntityBrowse,
                label = genre,
                lifecycleOwner = lifecycleOwner,
                listState = listState,
                savedRestoreScrollIndex = savedRestoreScrollIndex,
                savedRestoreScrollOffset = savedRestoreScrollOffset,
                restoreOnNextResume = restoreOnNextResume,
                restoreFocusToken = restoreFocusToken,
                pendingRestoreType = pendingRestoreType,
                pendingRestoreEpisodeId = pendingRestoreEpisodeId,
                pendingRestoreCastPersonId = pendingRestoreCastPersonId,
                pendingRestoreMoreLikeItemId = pendingRestoreMoreLikeItemId,
                pendingRestoreCollectionItemId = pendingRestoreCollectionItemId,
                pendingRestoreCompanyId = pendingRestoreCompanyId,
                pendingRestoreGenreIndex = pendingRestoreGenreIndex,
            )
        }
    }

    // A trailer plays behind the page, the hero's Play button taking the focus; Back stops it.
    BackHandler(enabled = uiState.trailer != null, onBack = onStopTrailer)
    // While a stream is set, the video is composed. Its end calls onStopTrailer and its failure
    // calls onTrailerFailed.
    uiState.trailerStream?.let { stream ->
        TrailerVideo(stream.videoUrl, stream.audioUrl, muted = false, Modifier.fillMaxSize(), onEnded = onStopTrailer, onError = onTrailerFailed)
        // Once per new stream, the list jumps to the top without animation and focus goes to Play.
        LaunchedEffect(stream) {
            listState.scrollToItem(0)
            requestPlayFocus(playFocusRequester)
        }
    }
    // The page's scroll: while Up/Down come fast (held, or pressed again at once) focus moves do not
    // animate the page (DetailPageBringIntoViewSpec); it steps to the focused part at once instead.
    // Behind a playing trailer, and until the first key, the page stays where it is: the spec reads
    // the flag at each move, so the first key's own move (which clears it) scrolls as later ones do.
    val tapScroll = remember { DetailTapScroll() }
    // Set on every key from tapScroll.rapidDown.
    val detailFastScrolling = remember { mutableStateOf(false) }
    val pageStill = remember { derivedStateOf { detailFastScrolling.value || heroFocusRestoring.value } }
    val lastDetailDpadKey = remember { mutableIntStateOf(0) }
    // The app's own spec. It is the base of pageSpec and also sets the distance of the instant
    // fast-scroll steps below.
    val appSpec = LocalBringIntoViewSpec.current
    // Rebuilt only when the app spec or trailerPlaying changes. A playing trailer swaps the base
    // for NoScrollBringIntoViewSpec.
    val pageSpec = remember(appSpec, trailerPlaying) {
        DetailPageBringIntoViewSpec(if (trailerPlaying) NoScrollBringIntoViewSpec() else appSpec, pageStill)
    }
    // A one-slot array holds the list's coordinates from onPlaced. Writing to it causes no
    // recomposition, and onFocusedBoundsChanged reads it.
    val listCoordinates = remember { arrayOfNulls<LayoutCoordinates>(1) }
    val restoreNoScrollResponder = remember { RestoreNoScrollResponder() }
    // Episode rows consult the pending restore type and the last D-pad key. The cast row and the
    // preview rows each get a gate built once, at remember time, from tapScroll and listState.
    val episodeRowResponder = remember { EpisodeRowStayVerticalResponder(pendingRestoreType, lastDetailDpadKey) }
    val castRowResponder = remember { StayVerticalResponder(mutableStateOf(castRowScrollGate(tapScroll, listState))) }
    val moreLikeRowResponder = remember { StayVerticalResponder(mutableStateOf(moreLikeRowScrollGate(tapScroll, listState))) }
    // The preview key handler watches every key on its way to the focused part.
    val pageModifier = Modifier.fillMaxSize().testTag("detail_list")
        .onPlaced { listCoordinates[0] = it }
        .onPreviewKeyEvent { event ->
            tapScroll.record(event.nativeKeyEvent, lastDetailDpadKey)
            detailFastScrolling.value = tapScroll.rapidDown
            // A key-down: the key-up of the key that opened the page may come here too.
            if (event.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN) heroFocusRestoring.value = false
            // An episode restored, the next move up or down scrolls the page again.
            if (tapScroll.isVerticalDown(event.nativeKeyEvent) && pendingRestoreType.value == RestoreTarget.EPISODE) pendingRestoreType.value = null
            // Returns false, so it never consumes a key.
            false
        }
        .onFocusedBoundsChanged { focused ->
            val list = listCoordinates[0]
            // Acts only while fast scrolling and only when both layouts are attached; otherwise
            // the move is left to pageSpec.
            if (!detailFastScrolling.value || focused == null || list == null || !focused.isAttached || !list.isAttached) return@onFocusedBoundsChanged
            // The app spec's distance is worked out from the focused part's top inside the list,
            // its height and the list's height. scrollStep applies it at once instead of animating
            // it. A distance of zero means the part is already placed, and nothing is launched.
            val distance = appSpec.calculateScrollDistance(list.localBoundingBoxOf(focused, false).top, focused.size.height.toFloat(), list.size.height.toFloat())
            if (distance != 0f) scope.launch { listState.scroll { scrollStep(distance) } }
        }
    // Order matters: index 0 is browsed as "company" and index 1 as "network".
    val companyTitles = listOf(stringResource(R.string.detail_production) to meta.productionCompanies, stringResource(R.string.detail_networks) to meta.networks)
    CompositionLocalProvider(LocalBringIntoViewSpec provides pageSpec) {
    // LazyColumn reads LocalBringIntoViewSpec, so focus moves inside it go through pageSpec.
    LazyColumn(state = listState, modifier = pageModifier, contentPadding = PaddingValues(bottom = 48.dp)) {
        item(key = "hero") {
            // While the first hero focus is restoring, the hero's bring-into-view requests go to
            // restoreNoScrollResponder. The first key-down clears the flag and drops the
            // responder.
            val noScroll = if (heroFocusRestoring.value) Modifier.bringIntoViewResponder(restoreNoScrollResponder) else Modifier
            // heroFocused feeds isPlayButtonFocused and is true while focus is anywhere inside the
            // hero.
            Box(modifier = Modifier.onFocusChanged { heroFocused = it.hasFocus }.then(noScroll)) { hero() }
        }
        // A movie left part-way shows where it stopped.
        uiState.movieProgress?.takeIf { resumeShown }?.let { progress ->
            item(key = "resume") {
                // Example: position 754000 ms of a 5400000 ms duration reads "12:34 / 1:30:00".
                Text(
                    text = formatPlaybackTime(progress.position) + " / " + formatPlaybackTime(progress.duration),
                    color = SysalinTheme.colors.textSecondary,
                    modifier = Modifier.padding(horizontal = SysalinTheme.spacing.xxxl).testTag(DetailTestTags.RESUME),
                )
            }
        }
        if (meta.genres.isNotEmpty()) {
            // onRestored marks the first focus as handled and sets the genre index back to -1, so
            // the same chip is not refocused on a later token.
            item(key = "genres") {
                // Back from a genre page, its chip takes the focus on the restore token.
                KhGenreChips(
                    labels = meta.genres,
                    onClick = { index -> onGenreClick(index, meta.genres[index]) },
                    // One group the page's width: Down from the hero enters it, as it does the rows below.
                    modifier = Modifier.fillMaxWidth().padding(horizontal = SysalinTheme.spacing.xxxl).focusGroup(),
                    restoreIndex = pendingRestoreGenreIndex.intValue,
                    restoreToken = restoreFocusToken.intValue,
                    onRestored = {
                        initialHeroFocusRequested.value = true
                        pendingRestoreGenreIndex.intValue = -1
                    },
                )
            }
        }
        if (isSeries) {
            // One LazyRow item per season, keyed by its number. The same seasons list is passed as
            // items and as sorted seasons, so its order is the order of the tabs.
            item(key = "seasons") {
                val tabShape = RoundedCornerShape(SysalinTheme.radii.md)
                // Returns the per-tab content, which is invoked with the row's item scope and the
                // tab index.
                val seasonTab = SeasonTabsItemContent(
                    items = uiState.seasons,
                    selectedSeason = uiState.selectedSeason,
                    isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl,
                    sortedSeasons = uiState.seasons,
                    selectedTabFocusRequester = seasonFocusRequester,
                    isFocusEnabled = true,
                    downFocusRequester = null,
                    upFocusRequester = null,
                    // A long press (or MENU) on a season marks the seasons before it watched.
                    onSeasonLongPress = { season -> if (season > 1) onMarkPreviousSeasonsWatched(season) },
                    tabShape = tabShape,
                    onSeasonSelected = onSeasonSelected,
                    tabScale = CardDefaults.scale(focusedScale = 1.05f),
                    tabBorder = CardDefaults.border(focusedBorder = Border(SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs), shape = tabShape)),
                    seasonFocusRequesters = seasonTabRequesters,
                    lastFocusedSeason = lastFocusedSeason,
                    suppressFocusSwitch = suppressSeasonFocusSwitch,
                    pendingSeason = pendingSeason,
                    textSecondary = SysalinTheme.colors.textSecondary,
                    tabTextStyle = MaterialTheme.typography.labelLarge,
                )
                LazyRow(
                    contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.xxxl),
                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                ) {
                    itemsIndexed(uiState.seasons, key = { _, season -> season }) { index, _ -> seasonTab(this, index) }
                }
            }
            // Shown only from season 2 on, since season 1 has no earlier season to mark.
            if (uiState.selectedSeason > 1) {
                item(key = "mark_previous") {
                    Button(
                        onClick = { onMarkPreviousSeasonsWatched(uiState.selectedSeason) },
                        modifier = Modifier.padding(horizontal = SysalinTheme.spacing.xxxl, vertical = SysalinTheme.spacing.sm),
                        content = markPreviousSeasonsWatchedLambda,
                    )
                }
            }
            // One EpisodeItem draws the main part of every row. Its selected episode is the
            // pending restore id when there is one, else the next to watch.
            val episodeItem = EpisodeItem(
                items = uiState.episodesForSeason,
                selectedEpisodeId = pendingRestoreEpisodeId.value ?: uiState.nextToWatch?.nextVideoId,
                selectedEpisodeFocusRequester = episodeFocusRequester,
                episodes = uiState.episodesForSeason,
                primaryFocusRequester = firstEpisodeFocusRequester,
                onEpisodeSelected = { video -> onPlay(meta, video) },
            )
            // Rows are keyed "episode:" plus the id. An episode counts as watched only when it has
            // both a season and an episode number, and its pair is either in watchedEpisodes or
            // has completed progress.
            itemsIndexed(uiState.episodesForSeason, key = { _, video -> "episode:" + video.id }) { index, video ->
                val watched = video.season?.let { s -> video.episode?.let { e -> (s to e) in uiState.watchedEpisodes || uiState.episodeProgress[s to e]?.isCompleted() == true } } == true
                Row(
                    modifier = Modifier.bringIntoViewResponder(episodeRowResponder)
                        .padding(horizontal = SysalinTheme.spacing.xxxl, vertical = 4.dp).testTag(DetailTestTags.episode(video.id)),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                ) {
                    // A long press (or MENU) on the row opens the episode's options.
                    val longPressed = remember { mutableStateOf(false) }
                    // The key handler gets a callback that opens options for the row's index.
                    // getOrNull leaves the overlay closed when the index is out of range.
                    val keyTracker = rememberLongPressKeyTracker()
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .onPreviewKeyEvent(SeasonTabKeyHandler({ episodeOptionsFor = uiState.episodesForSeason.getOrNull(it) }, index, keyTracker, longPressed)),
                    ) { with(episodeItem) { Content(index) } }
                    // Shown only when the setting is SHOW and a rating exists for this season and
                    // episode pair.
                    uiState.episodeRatings[video.season to video.episode]
                        ?.takeIf { uiState.detailImdbRatingsVisibility == DetailImdbRatingsVisibility.SHOW }
                        ?.let { rating -> Text(text = stringResource(R.string.detail_imdb_rating, rating), color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall) }
                    // The date is shown only when formatting yields non-empty text.
                    video.released?.let(::formatReleaseDate)?.takeIf { it.isNotEmpty() }?.let { date ->
                        Text(text = date, color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                    // Toggles the episode's watched state. It shows a check icon when watched and
                    // the unwatched label otherwise.
                    Button(onClick = { onToggleEpisodeWatched(video) }, modifier = Modifier.testTag(DetailTestTags.episode(video.id) + "_watched")) {
                        if (watched) {
                            Icon(imageVector = Icons.Default.Check, contentDescription = stringResource(R.string.episodes_cd_watched))
                        } else {
                            Text(text = stringResource(R.string.library_watched_filter_unwatched))
                        }
                    }
                }
            }
        }
        // Both people items exist only with at least one visible tab, matching the two flags
        // counted in trailersIndex.
        if (visiblePeopleTabs.isNotEmpty()) {
            item(key = "people_tabs") { PeopleTabs(visiblePeopleTabs, activePeopleTab, uiState.collectionTitle, peopleTabRequesters) }
            item(key = "people") {
                // Up from the row goes back to its tab, not to the tab nearest the focused card.
                val upToTab = Modifier.onPreviewKeyEvent { event ->
                    event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp &&
                        runCatching { peopleTabRequesters.getValue(activePeopleTab.value).requestFocus(FocusDirection.Up) }.getOrDefault(false)
                }
                // On Up, the active tab's requester is asked to take focus, and Up is consumed
                // only when that succeeds. runCatching turns a failure, such as a requester not
                // yet attached, into false, so the normal Up move goes ahead.
                Box(upToTab) {
                    when (activePeopleTab.value) {
                        PeopleSectionTab.CAST -> {
                            // Clearing both ids once the member is refocused keeps a later token
                            // from refocusing it again.
                            val onCastRestored = { pendingRestoreType.value = null; pendingRestoreCastPersonId.value = null }
                            // Only a member with a TMDB id opens a page. Before navigating, the
                            // member is recorded as the return target and restoreOnNextResume is
                            // set.
                            CastRow(meta.castMembers, firstCastFocusRequester, pendingRestoreCastPersonId.value, restoreFocusToken.intValue, onCastRestored, castRowResponder) { member ->
                                member.tmdbId?.let {
                                    pendingRestoreType.value = RestoreTarget.CAST_MEMBER
                                    pendingRestoreCastPersonId.value = it
                                    restoreOnNextResume.value = true
                                    onNavigateToCastDetail(it, member.name)
                                }
                            }
                        }
                        // Each film of the collection opens its page; Back focuses it again.
                        PeopleSectionTab.COLLECTION -> PreviewRow(uiState.collection, pendingRestoreCollectionItemId.value, collectionFocusRequester, moreLikeRowResponder) {
                            // The film is recorded as the collection target before its page opens.
                            pendingRestoreType.value = RestoreTarget.COLLECTION
                            pendingRestoreCollectionItemId.value = it.id
                            restoreOnNextResume.value = true
                            onNavigateToDetail(it.id, it.apiType)
                        }
                        // Uses its own requester but shares the collection row's responder.
                        PeopleSectionTab.MORE_LIKE_THIS -> PreviewRow(uiState.moreLikeThis, pendingRestoreMoreLikeItemId.value, moreLikeThisFocusRequester, moreLikeRowResponder) {
                            pendingRestoreType.value = RestoreTarget.MORE_LIKE_THIS
                            pendingRestoreMoreLikeItemId.value = it.id
                            restoreOnNextResume.value = true
                            onNavigateToDetail(it.id, it.apiType)
                        }
                    }
                }
            }
        }
        // Production companies and networks (TMDB's when the addon names none) open their TMDB page.
        companyTitles.forEachIndexed { index, (title, companies) ->
            if (companies.isNotEmpty()) {
                // Each row remembers its own scroll state inside its item. A company without a
                // TMDB id ignores the click, and the media type follows isSeries. Restores use
                // companyRestoreToken and clear only the company id.
                item(key = "companies:$title") {
                    val rowState = rememberLazyListState()
                    CompanyLogosSection(
                        title = title,
                        companies = companies,
                        listState = rowState,
                        onCompanyClick = { company ->
                            val id = company.tmdbId ?: return@CompanyLogosSection
                            pendingRestoreCompanyId.value = id
                            restoreOnNextResume.value = true
                            onNavigateToTmdbEntityBrowse(if (index == 0) "company" else "network", id, company.name, if (isSeries) "tv" else "movie")
                        },
                        restoreCompanyId = pendingRestoreCompanyId.value,
                        restoreFocusToken = companyRestoreToken.intValue,
                        onRestoreFocusHandled = { pendingRestoreCompanyId.value = null },
                        allowPageScroll = if (index == 0) companyRowScrollGate(tapScroll, listState) else networkRowScrollGate(tapScroll, listState),
                        windowResetKey = meta.id,
                    )
                }
            }
        }
        if (uiState.comments.isNotEmpty()) {
            item(key = "comments") { CommentsSection(uiState.comments) }
        }
        // Kept as the last item, since trailersIndex counts everything before it.
        if (meta.trailers.isNotEmpty()) {
            item(key = "trailers") { TrailerSection(meta, uiState, trailerFocusRequester, onPlayTrailer) }
        }
    }
    }

    // The overlay's watched test checks only watchedEpisodes, not completed progress as the row's
    // button does. Play closes the overlay before playing.
    episodeOptionsFor?.let { episode ->
        EpisodeOptionsOverlay(
            episodes = uiState.episodesForSeason,
            initial = episode,
            style = uiState.episodeOptionsOverlayStyle,
            isWatched = { video -> video.season?.let { s -> video.episode?.let { e -> (s to e) in uiState.watchedEpisodes } } == true },
            onPlay = { video ->
                episodeOptionsFor = null
                onPlay(meta, video)
            },
            onToggleWatched = onToggleEpisodeWatched,
            onDismiss = { episodeOptionsFor = null },
        )
    }
    // Opened by the hero's Shuffle or shuffle-settings action. Playing a picked episode closes the
    // dialog first.
    if (showShuffle) {
        EpisodeShuffleDialog(
            meta = meta,
            shuffleSettings = uiState.shuffleSettings,
            onSaveSettings = onSaveShuffleSettings,
            watchedEpisodes = uiState.watchedEpisodes,
            episodeProgress = uiState.episodeProgress,
            onDismiss = { showShuffle = false },
            onPlay = { video ->
                showShuffle = false
                onPlay(meta, video)
            },
            blurUnwatchedEpisodes = uiState.blurUnwatchedEpisodes,
        )
    }
}

/**
 * A row of cast cards, built by CastListItemContent, that can refocus one member after a return.
 */
@Composable
private fun CastRow(
    cast: List<MetaCastMember>,
    firstItemFocusRequester: FocusRequester,
    restorePersonId: Int?,
    restoreFocusToken: Int,
    onRestored: () -> Unit,
    itemResponder: StayVerticalResponder,
    onClick: (MetaCastMember) -> Unit,
) {
    // Re-created for each token, and true only with a person id and a token above 0, so the
    // initial token of 0 never restores.
    val restorePending = remember(restoreFocusToken) { mutableStateOf(restorePersonId != null && restoreFocusToken > 0) }
    val requesters = remember { mutableMapOf<String, FocusRequester>() }
    // Back from a cast member's page: that member's card takes the focus (the first shares the row's requester).
    LaunchedEffect(restoreFocusToken) {
        // indexOfFirst gives -1 when the member is gone. A false restorePending also stops a null
        // person id from matching a member who has no TMDB id.
        val index = cast.indexOfFirst { it.tmdbId == restorePersonId }
        if (!restorePending.value || index < 0) return@LaunchedEffect
        val member = cast[index]
        // Index 0 uses the row's shared first requester. Other members use one looked up, or
        // created, in the same map that is handed to CastListItemContent.
        val requester = if (index == 0) firstItemFocusRequester else requesters.getOrPut("cast:${member.tmdbId}:${member.character.orEmpty()}") { FocusRequester() }
        requester.requestFocusAfterFrames()
        // Runs once focus has been requested, clearing the caller's pending restore.
        onRestored()
    }
    val content = CastListItemContent(
        items = cast,
        restorePersonId = restorePersonId,
        leadingCast = emptyList(),
        firstItemFocusRequester = firstItemFocusRequester,
        restoreItemModifier = Modifier.bringIntoViewResponder(itemResponder),
        standardGap = SysalinTheme.spacing.md,
        itemFocusRequesters = requesters,
        itemFocusPropertiesModifier = Modifier,
        itemWidth = 120.dp,
        cardSize = 96.dp,
        onLastFocusedPersonKeyChange = {},
        onCastMemberFocused = {},
        restoreFocusToken = restoreFocusToken,
        onCastMemberClick = onClick,
        restorePending = restorePending,
    )
    LazyRow(contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.xxxl, vertical = SysalinTheme.spacing.md)) {
        // Keys include the index, so two entries with the same person and character still get
        // distinct keys.
        itemsIndexed(cast, key = { index, member -> "cast:${member.tmdbId ?: member.name}:${member.character.orEmpty()}:$index" }) { index, _ ->
            content(this, index)
        }
    }
}

/**
 * The title's trailers, the one last chosen first, each labelled with its language, kind and
 * quality; OK remembers the choice and plays it. A trailer that failed offers Retry.
 */
@Composable
private fun TrailerSection(meta: Meta, uiState: MetaDetailsUiState, firstItemFocusRequester: FocusRequester, onPlay: (MetaTrailer) -> Unit) {
    val context = LocalContext.current
    // The saved choice is read once per title, so picking another trailer does not reorder the row
    // until the title changes.
    val chosen = remember(meta.id) { KinoHubTrailers.chosen(context, meta.id) }
    // Sorting Booleans in descending order puts the chosen source first, and the stable sort keeps
    // the others in their order.
    val trailers = remember(meta.trailers, chosen) { meta.trailers.sortedByDescending { it.source == chosen } }
    LazyRow(
        contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.xxxl, vertical = SysalinTheme.spacing.md),
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
    ) {
        // Keyed by source. The first trailer carries the requester that the hero's Trailer action
        // focuses.
        itemsIndexed(trailers, key = { _, trailer -> trailer.source }) { index, trailer ->
            Button(
                onClick = {
                    KinoHubTrailers.remember(context, meta.id, trailer.source)
                    onPlay(trailer)
                },
                modifier = Modifier.width(240.dp).then(if (index == 0) Modifier.focusRequester(firstItemFocusRequester) else Modifier),
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(text = trailer.name ?: stringResource(R.string.detail_trailer), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Example: with an empty subtitle and no known quality, the label is empty and
                    // no second line is drawn.
                    val label = listOfNotNull(KinoHubTrailers.subtitle(trailer).ifEmpty { null }, KinoHubTrailers.quality(trailer)?.name).joinToString(" · ")
                    if (label.isNotEmpty()) Text(text = label, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
    // Retry replays uiState.trailer, and does nothing when none is set.
    if (uiState.trailerFailed) {
        Row(
            modifier = Modifier.padding(horizontal = SysalinTheme.spacing.xxxl),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = stringResource(R.string.detail_trailer_failed), color = SysalinTheme.colors.textSecondary)
            Button(onClick = { uiState.trailer?.let(onPlay) }, content = trailerRetryLambda)
        }
    }
}

/** The people section's tabs, the active one selected; focusing a tab shows its row. The collection's tab bears its name. */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
private fun PeopleTabs(tabs: List<PeopleSectionTab>, active: MutableState<PeopleSectionTab>, collectionTitle: String?, requesters: Map<PeopleSectionTab, FocusRequester>) {
    // Focus alone switches the active tab, so moving along the chips with the D-pad changes the
    // row below without a click.
    Row(
        modifier = Modifier.padding(horizontal = SysalinTheme.spacing.xxxl),
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
    ) {
        tabs.forEach { tab ->
            val label = when (tab) {
                PeopleSectionTab.CAST -> stringResource(R.string.detail_cast)
                // The collection tab falls back to a generic label when the collection has no
                // title.
                PeopleSectionTab.COLLECTION -> collectionTitle ?: stringResource(R.string.collections_editor_tmdb_collection)
                PeopleSectionTab.MORE_LIKE_THIS -> stringResource(R.string.player_more_like_this)
            }
            FilterChip(
                selected = tab == active.value,
                onClick = { active.value = tab },
                modifier = Modifier.focusRequester(requesters.getValue(tab)).onFocusChanged { if (it.isFocused) active.value = tab }
                    .testTag(DetailTestTags.peopleTab(tab.name)),
            ) { Text(text = label) }
        }
    }
}

/**
 * A row of title buttons. Only the item whose id equals restoreId carries restoreFocusRequester,
 * and every item's bring-into-view requests go to itemResponder.
 */
@Composable
private fun PreviewRow(items: List<MetaPreview>, restoreId: String?, restoreFocusRequester: FocusRequester, itemResponder: StayVerticalResponder, onClick: (MetaPreview) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.xxxl, vertical = SysalinTheme.spacing.md),
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
    ) {
        itemsIndexed(items, key = { index, item -> previewRowLazyKey(index, item.id, item.name) }) { _, item ->
            val restore = Modifier.bringIntoViewResponder(itemResponder).then(if (item.id == restoreId) Modifier.focusRequester(restoreFocusRequester) else Modifier)
            Button(onClick = { onClick(item) }, modifier = restore.width(160.dp)) {
                Text(text = item.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** Trakt comments on the title, spoilers hidden behind their flag. */
@Composable
fun CommentsSection(comments: List<TraktComment>) {
    // Each comment is a Button with an empty click action, which gives it a card that D-pad focus
    // can reach.
    LazyRow(
        contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.xxxl, vertical = SysalinTheme.spacing.md),
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
    ) {
        items(comments, key = { it.id }) { comment ->
            Button(onClick = {}, modifier = Modifier.width(320.dp)) {
                Column {
                    Text(text = comment.username.orEmpty(), style = MaterialTheme.typography.labelLarge)
                    // A spoiler shows only "…", and other text is cut at four lines.
                    Text(text = if (comment.spoiler) "…" else comment.text, maxLines = 4, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/**
 * Copies the title's fields listed here into a MetaPreview, which the poster options dialog
 * receives from MetaDetailsScreen.
 */
internal fun Meta.toPreview() = MetaPreview(
    id = id,
    apiType = apiType,
    name = name,
    poster = poster,
    posterShape = posterShape,
    background = background,
    logo = logo,
    description = description,
    releaseInfo = releaseInfo,
    released = released,
    runtime = runtime,
    imdbRating = imdbRating,
    genres = genres,
)
