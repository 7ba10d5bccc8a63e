/*
 * Renders the modern home screen as a hero area above a bottom section of horizontal rows. When
 * there are no rows yet, it shows a loading spinner or only the hero carousel instead. The
 * composable owns the focus model. It keeps a per-row map of focused item indices, the active row
 * key and index (both as snapshot state and in a plain holder), and a pending-focus key, index and
 * nonce that ask the row list to move focus. Launched effects restore saved focus, prune state for
 * rows that left, and delay hero updates during fast left/right movement. Derived states decide
 * whether a catalog or folder trailer plays in the hero and whether it goes full screen. A dispose
 * effect hands the final positions to onSaveFocusState.
 */
@file:JvmName("ModernHomeContentKt")
@file:JvmMultifileClass

package com.sysalin.tv.ui.screens.home

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.metrics.performance.PerformanceMetricsState
import androidx.tv.material3.MaterialTheme
import com.sysalin.tv.LocalContentFocusRequester
import com.sysalin.tv.LocalSidebarExpanded
import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.ContinueWatchingOptionsDialog
import com.sysalin.tv.ui.components.HeroCarousel
import com.sysalin.tv.ui.components.LoadingIndicator
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.StableRef
import com.sysalin.tv.ui.util.asStable
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Height of a WIDE continue watching card as a fraction of its width: a card 210dp wide is 84dp
 * tall.
 */
private const val WIDE_CARD_HEIGHT_RATIO = 0.4f

/**
 * Finds where the item that was stored at [storedIndex] moved to after the row's items changed.
 * Returns null when there is no stored index, no previous identity, or the item is gone.
 */
fun findRelocatedItemIndex(
    previousIdentities: List<String>?,
    currentIdentities: List<String>,
    storedIndex: Int?
): Int? {
    // With no stored index there is nothing to follow, so the caller keeps whatever index it had.
    if (storedIndex == null) return null
    // A null previous list, or a stored index past its end, makes getOrNull give null, so the
    // function returns null.
    val identity = previousIdentities?.getOrNull(storedIndex) ?: return null
    // indexOf gives -1 for a missing identity, and takeIf turns that into null. Example: previous
    // ["a","b","c"], current ["c","a","b"], stored index 1 picks "b", which is found at 2, so 2 is
    // returned.
    return currentIdentities.indexOf(identity).takeIf { it >= 0 }
}

/**
 * The three State parameters for enrichment are read only inside derived states and effects, not
 * at the top. Most callbacks are wrapped in remembered lambdas before they reach the rows, so the
 * rows receive the same lambda instances across recompositions.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ModernHomeContent(
    uiState: HomeUiState,
    modernPresentation: ModernHomePresentationState = ModernHomePresentationState(),
    focusState: HomeScreenFocusState,
    enrichingItemId: State<String?>,
    enrichedPreviews: State<Map<String, MetaPreview>>,
    failedEnrichmentIds: State<Set<String>>,
    trailerPreviewUrls: Map<String, String> = emptyMap(),
    trailerPreviewAudioUrls: Map<String, String> = emptyMap(),
    onNavigateToDetail: (String, String, String) -> Unit,
    onContinueWatchingClick: (ContinueWatchingItem) -> Unit,
    onContinueWatchingStartFromBeginning: (ContinueWatchingItem) -> Unit = {},
    onContinueWatchingPlayManually: (ContinueWatchingItem) -> Unit = {},
    showContinueWatchingManualPlayOption: Boolean = false,
    onRequestTrailerPreview: (String, String, String, String) -> Unit,
    onLoadMoreCatalog: (catalogId: String, addonId: String, type: String) -> Unit,
    onRemoveContinueWatching: (contentId: String, season: Int?, episode: Int?, isNextUp: Boolean) -> Unit,
    onMarkContinueWatchingWatched: (ContinueWatchingItem) -> Unit = {},
    isCatalogItemWatched: (MetaPreview) -> Boolean = { false },
    onCatalogItemLongPress: (MetaPreview, String) -> Unit = { _, _ -> },
    onNavigateToFolderDetail: (tmdbId: String, mediaType: String) -> Unit = { _, _ -> },
    onItemFocus: (MetaPreview) -> Unit = {},
    onPreloadAdjacentItem: (MetaPreview) -> Unit = {},
    onSaveFocusState: (Int, Int, String?, Map<String, String>, Map<String, Int>, Map<String, String?>, Int, Int) -> Unit,
    onFocusedRowKeyChanged: (String?) -> Unit = {},
    scrollToTopTrigger: Int = 0,
    onRequestLazyCatalogLoad: (String) -> Unit = {},
    onRowItemFocusedCallback: (catalogId: String, itemIndex: Int, isInTailWindow: Boolean) -> Unit = { _, _, _ -> },
    blockLeftOnFirstExpandedItem: Boolean = false
) {
    // Holding the row-focus callback in a State lets the remembered onRowItemFocused lambda below
    // call the newest callback without being rebuilt.
    val currentOnRowItemFocusedCallback = rememberUpdatedState(onRowItemFocusedCallback)
    // Captured so the custom vertical bring-into-view spec can reuse the ambient scroll animation.
    val defaultBringIntoViewSpec = LocalBringIntoViewSpec.current
    val sidebarExpanded = LocalSidebarExpanded.current
    // Turns the sidebar flag into a State object, recreated whenever the flag changes, for the
    // derived states and focusedPosterEffects that take a State.
    val sidebarExpandedState = remember(sidebarExpanded) { derivedStateOf { sidebarExpanded } }
    val lifecycleOwner = LocalLifecycleOwner.current

    val useLandscapePosters = uiState.modernLandscapePostersEnabled
    val alwaysShowLandscapeClearlogo = uiState.alwaysShowLandscapeClearlogo
    val heroFullScreenBackdropEnabled = uiState.modernHeroFullScreenBackdropEnabled
    val trailerPlaybackTarget = uiState.focusedPosterBackdropTrailerPlaybackTarget
    // Trailer previews for focused posters need the trailer setting plus either landscape posters
    // or poster expansion. Portrait posters without expansion get no trailer.
    val focusedPosterTrailerEnabled = uiState.focusedPosterBackdropTrailerEnabled &&
        (useLandscapePosters || uiState.focusedPosterBackdropExpandEnabled)
    // True only when the trailer is meant to play inside an expanded landscape card.
    val expandedCardTrailer = useLandscapePosters && focusedPosterTrailerEnabled &&
        trailerPlaybackTarget == FocusedPosterTrailerPlaybackTarget.EXPANDED_CARD
    // Example: portrait with expand on gives true. Landscape with expand on and target HERO_MEDIA
    // gives false, because landscape posters expand only for the expanded-card trailer.
    val expandFocusedPoster = (uiState.focusedPosterBackdropExpandEnabled && !useLandscapePosters) || expandedCardTrailer
    // True whenever the focused poster either expands or drives a trailer in the hero. It is
    // handed to focusedPosterEffects.
    val heroTrailerOrExpand = expandFocusedPoster ||
        (focusedPosterTrailerEnabled && trailerPlaybackTarget == FocusedPosterTrailerPlaybackTarget.HERO_MEDIA)

    val carouselRows = modernPresentation.rows
    // Recomputed only when the homeRows list instance changes.
    val hasCollectionRows = remember(uiState.homeRows) {
        uiState.homeRows.any { it is HomeRow.CollectionRow }
    }

    // The spinner shows only while collection rows exist, no catalog row has arrived, at least one
    // addon is installed and loading is still running. The return comes before any state below is
    // remembered.
    if (hasCollectionRows && uiState.catalogRows.isEmpty() && uiState.installedAddonsCount > 0 && uiState.isLoading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            LoadingIndicator()
        }
        return
    }

    // With no carousel rows, only the hero carousel is drawn, and only when it is enabled and has
    // items. Otherwise the screen stays empty. None of the focus machinery below is set up in this
    // case.
    if (carouselRows.list.isEmpty()) {
        if (uiState.heroSectionEnabled && uiState.heroItems.isNotEmpty()) {
            Box(modifier = Modifier.fillMaxSize()) {
                HeroCarousel(
                    items = uiState.heroItems.asStable(),
                    onItemClick = { item -> onNavigateToDetail(item.id, item.apiType, "") },
                    onItemFocus = { item -> onItemFocus(item) },
                    showImdbRatings = uiState.homeImdbRatingsVisibility.showRatings,
                    descriptionAutoScrollEnabled = uiState.heroDescriptionAutoScrollEnabled
                )
            }
        }
        return
    }

    // Lookups come precomputed with the presentation. The code below reads them through .map, .set
    // and the index operator rather than rebuilding them per composition.
    val lookups = modernPresentation.lookups
    val rowIndexByKey = lookups.rowIndexByKey
    val rowByKey = lookups.rowByKey
    val rowKeyByGlobalRowIndex = lookups.rowKeyByGlobalRowIndex
    val activeRowKeys = lookups.activeRowKeys
    val activeCatalogItemIds = lookups.activeCatalogItemIds

    // The saved index and offset apply only when the state is first created. Later changes to them
    // are handled by the effect keyed on verticalScrollIndex further down.
    val verticalRowListState = rememberLazyListState(
        focusState.verticalScrollIndex,
        focusState.verticalScrollOffset
    )
    // Wrapping in derivedStateOf means readers are invalidated only when scrolling starts or
    // stops, not on every scroll frame.
    val isVerticalScrollInProgress = remember(verticalRowListState) {
        derivedStateOf { verticalRowListState.isScrollInProgress }
    }

    // Shared per-row LazyListStates
    val rowListStates = remember { mutableStateMapOf<String, LazyListState>() }
    // A plain map, so adding requesters does not trigger recomposition. The scroll-to-top effect
    // reads it with getValue.
    val rowFocusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    // These two receive the scroll-to-top trigger value and are passed to the upcoming and
    // continue watching scroll helpers.
    val pendingContinueWatchingScrollToStart = remember { mutableIntStateOf(0) }
    val pendingUpcomingScrollToStart = remember { mutableIntStateOf(0) }

    // Near-end load-more tracking (per-catalog)
    val loadMoreRequestedTotals = remember { mutableStateMapOf<String, Int>() }

    // Per-row focused item index - shared between outer list and inner rows.
    val focusedItemIndexByRow = remember { mutableStateMapOf<String, Int>() }

    // Remembers which identities map was last processed. The relocation pass below compares
    // against it by reference.
    val itemIdentitySnapshot = remember { ItemIdentitySnapshot() }
    // StableRef wraps each shared map once, so ModernHomeRowsList receives the same wrapper
    // instance on every recomposition.
    val focusedItemIndexByRowRef = remember { StableRef(focusedItemIndexByRow) }
    val rowListStatesRef = remember { StableRef(rowListStates) }
    val loadMoreRequestedTotalsRef = remember { StableRef(loadMoreRequestedTotals) }

    // Seed the per-row indices from the saved item keys before the first restore pass.
    if (focusState.hasSavedFocus) {
        // Reading without observation keeps this composition from subscribing to the map, so later
        // focus writes do not recompose the whole screen from here. Seeding repeats on later
        // compositions only while the map is still empty.
        val isEmpty = Snapshot.withoutReadObservation { focusedItemIndexByRow.isEmpty() }
        if (isEmpty) {
            val rowsByKey = carouselRows.list.associateBy { it.key }
            for ((rowKey, itemKey) in focusState.focusedItemKeyByRow) {
                // Blank saved keys, rows that no longer exist and items no longer in their row are
                // skipped. So every seeded index points at the saved item.
                if (itemKey.isBlank()) continue
                val row = rowsByKey[rowKey] ?: continue
                val index = row.items.list.indexOfFirst { it.key == itemKey }
                if (index >= 0) {
                    focusedItemIndexByRow[rowKey] = index
                }
            }
        }
    }

    // Centralized focus tracking
    val focusHolder = remember {
        // Plain fields, not snapshot state. They mirror activeRowKey and activeItemIndex, so
        // effects can read the latest position without subscribing or restarting.
        object {
            var activeRowKey: String? = null
            var activeItemIndex: Int = 0
        }
    }
    // Snapshot copies of the same position. Derived states for the hero, the selected item and
    // Back handling read these.
    val activeRowKey = remember { mutableStateOf<String?>(null) }
    val activeItemIndex = remember { mutableIntStateOf(0) }
    val initialAutoSelectedKey = remember { mutableStateOf<String?>(null) }

    // Pending explicit row focus (for up/down navigation between rows).
    val pendingRowFocusKey = remember { mutableStateOf<String?>(null) }
    // A null index means no pending request.
    val pendingRowFocusIndex = remember { mutableStateOf<Int?>(null) }
    // Bumped with every request, so asking for the same key and index again still yields a new
    // value.
    val pendingRowFocusNonce = remember { mutableIntStateOf(0) }

    // Set once the first focus placement has happened, so saved focus is applied at most once per
    // composition lifetime.
    val restoredFromSavedState = remember { mutableStateOf(false) }
    // The hero starts on the first row's first item before any focus event arrives.
    val heroItem = remember {
        mutableStateOf(carouselRows.list.firstOrNull()?.items?.list?.firstOrNull()?.heroPreview)
    }
    val continueWatchingOptionsItem = remember { mutableStateOf<ContinueWatchingItem?>(null) }
    // Stays -1 until the continue watching row reports a focused index. markWatched uses it to
    // pick the next card.
    val focusedContinueWatchingIndex = remember { mutableIntStateOf(-1) }
    val lastHorizontalNavTimeMs = remember { mutableLongStateOf(0L) }
    // Moves closer together than this interval hold back the hero update. The rows can change the
    // value through onHorizontalNavIntervalChanged; it starts at 450ms.
    val horizontalNavIntervalMs = remember { mutableLongStateOf(450L) }
    val isHorizontalRowScrolling = remember { mutableStateOf(false) }
    // True while a hero update is being held back. Trailers and hero title text are suppressed
    // during that time.
    val isRapidHorizontalNav = remember { mutableStateOf(false) }

    val focusedCatalogSelection = remember { mutableStateOf<FocusedCatalogSelection?>(null) }
    val lastRequestedTrailerFocusKey = remember { mutableStateOf<String?>(null) }
    // Focus key of the card currently expanded. Trailer URLs are looked up only while it matches
    // the focused selection.
    val expandedCatalogFocusKey = remember { mutableStateOf<String?>(null) }
    // Part of folderTrailerKey, so a new value gives a folder trailer that already finished a
    // fresh key and lets it play again.
    val folderTrailerNonce = remember { mutableIntStateOf(0) }
    val finishedFolderTrailerKey = remember { mutableStateOf<String?>(null) }
    val catalogTrailerNonce = remember { mutableIntStateOf(0) }

    val coroutineScope = rememberCoroutineScope()

    // Updated from the rows' onFocusChanged. Back handling is off whenever focus is outside the
    // rows.
    val rowsHaveFocus = remember { mutableStateOf(false) }
    val isFullScreenTrailerVisible = remember { mutableStateOf(false) }
    // Filled in during composition with dismissTrailer, so onBack can stop a full-screen trailer.
    val dismissFullScreenTrailer = remember { mutableStateOf<(() -> Unit)?>(null) }

    // Back is consumed while a full-screen trailer shows or a row is scrolled past its first item.
    val backHandlerEnabled = remember {
        derivedStateOf {
            when {
                !rowsHaveFocus.value -> false
                isFullScreenTrailerVisible.value -> true
                else -> {
                    val rowKey = activeRowKey.value
                    // Example: the active row focused at index 3 enables Back; index 0 or no entry
                    // disables it, so Back goes to other handlers.
                    if (rowKey == null) false else (focusedItemIndexByRow[rowKey] ?: 0) > 0
                }
            }
        }
    }

    IsolatedReadScope {
        val enabled = backHandlerEnabled.value
        // Remembered per coroutine scope. It reads every state when invoked, so it acts on the
        // values current at the moment Back is pressed.
        val onBack: () -> Unit = remember(coroutineScope) {
            {
                // While a full-screen trailer shows, Back only dismisses it and leaves the row
                // position alone.
                if (isFullScreenTrailerVisible.value) {
                    dismissFullScreenTrailer.value?.invoke()
                } else {
                    val rowKey = activeRowKey.value
                    if (rowKey != null) {
                        val rowState = rowListStates[rowKey]
                        // Resets the row to item 0, queues a focus request for that item and
                        // scrolls the row's list to its start. If the row has no list state yet,
                        // only the focus request is made.
                        focusedItemIndexByRow[rowKey] = 0
                        pendingRowFocusKey.value = rowKey
                        pendingRowFocusIndex.value = 0
                        pendingRowFocusNonce.intValue = pendingRowFocusNonce.intValue + 1
                        coroutineScope.launch {
                            rowState?.scrollToItem(0)
                        }
                    }
                }
            }
        }
        BackHandler(enabled, onBack)
    }

    // The initial 0 never scrolls. Each new value scrolls the rows to the top once, the upcoming
    // and continue watching rows (and the first row) back to their start, and focuses the first row.
    // A repeated value does nothing: Home coming back with it (Back from a page) keeps its focus.
    val handledScrollToTopTrigger = rememberSaveable { mutableIntStateOf(0) }
    LaunchedEffect(scrollToTopTrigger) {
        if (scrollToTopTrigger > 0 && scrollToTopTrigger != handledScrollToTopTrigger.intValue) {
            handledScrollToTopTrigger.intValue = scrollToTopTrigger
            scrollToTop(verticalRowListState)
            // Both pending values are set before the helpers run, because the helpers receive
            // these states.
            pendingUpcomingScrollToStart.intValue = scrollToTopTrigger
            pendingContinueWatchingScrollToStart.intValue = scrollToTopTrigger
            // Rows that have no list state yet are skipped here.
            rowListStates[UPCOMING_ROW_KEY]?.let { scrollUpcomingRowToStart(pendingUpcomingScrollToStart, it, rowFocusRequesters.getValue(UPCOMING_ROW_KEY)) }
            rowListStates[CONTINUE_WATCHING_ROW_KEY]?.let {
                scrollContinueWatchingToStart(pendingContinueWatchingScrollToStart, it, rowFocusRequesters.getValue(CONTINUE_WATCHING_ROW_KEY))
            }
            // carouselRows is non-empty here, since composition returned earlier when it was
            // empty.
            val firstRowKey = carouselRows.list.first().key
            focusedItemIndexByRow[firstRowKey] = 0
            // The continue watching row is skipped here because its start scroll was already
            // handled above.
            if (firstRowKey != CONTINUE_WATCHING_ROW_KEY) scrollRowToStartAndFocus(rowListStates[firstRowKey], rowFocusRequesters, firstRowKey)
            // The row takes the focus again once laid out, as after Back.
            pendingRowFocusKey.value = firstRowKey
            pendingRowFocusIndex.value = 0
            pendingRowFocusNonce.intValue = pendingRowFocusNonce.intValue + 1
        }
    }

    val view = LocalView.current
    // The holder belongs to the view hierarchy. Its state is null when no metrics tracker is
    // attached, and then each collect does nothing.
    val metricsHolder = PerformanceMetricsState.getHolderForHierarchy(view)
    LaunchedEffect(verticalRowListState) {
        // Tags frames recorded while the vertical list scrolls with the HomeRows state, and
        // removes the tag once scrolling stops.
        snapshotFlow { verticalRowListState.isScrollInProgress }.collect { scrolling ->
            val metricsState = metricsHolder.state ?: return@collect
            if (scrolling) {
                metricsState.putState("HomeRows", "Scrolling")
            } else {
                metricsState.removeState("HomeRows")
            }
        }
    }

    // The effect below is keyed on Unit. Reading through this updated state keeps it following a
    // replaced enrichingItemId State argument.
    val currentEnrichingItemId = rememberUpdatedState(enrichingItemId)
    LaunchedEffect(Unit) {
        snapshotFlow { currentEnrichingItemId.value.value != null }.collect { enriching ->
            val metricsState = metricsHolder.state ?: return@collect
            if (enriching) {
                metricsState.putState("HeroEnrichment", "Loading")
            } else {
                metricsState.removeState("HeroEnrichment")
            }
        }
    }

    IsolatedReadScope {
        // Trailer requests and card expansion for the focused poster are driven from here. The
        // function gets the selection, nonce and key states along with the current settings.
        focusedPosterEffects(
            focusedCatalogSelection,
            catalogTrailerNonce,
            heroTrailerOrExpand,
            trailerPlaybackTarget,
            uiState,
            verticalRowListState,
            sidebarExpandedState,
            lifecycleOwner,
            focusedPosterTrailerEnabled,
            onRequestTrailerPreview,
            expandedCatalogFocusKey,
            lastRequestedTrailerFocusKey
        )
    }

    // Keep each row's focused index on the same item when the row's items are reordered.
    val itemIdentitiesByRow = lookups.itemIdentitiesByRow.map
    // Compares by reference. Only a new identities map from the lookups starts a relocation pass;
    // the same instance skips it. Reads and writes happen without observation so this composition
    // does not subscribe to the focus map.
    if (itemIdentitySnapshot.byRow !== itemIdentitiesByRow) {
        Snapshot.withoutReadObservation {
            for ((rowKey, identities) in itemIdentitiesByRow) {
                val storedIndex = focusedItemIndexByRow[rowKey]
                val relocatedIndex = findRelocatedItemIndex(
                    itemIdentitySnapshot.byRow[rowKey]?.list,
                    identities.list,
                    storedIndex
                )
                // Example: row r has stored index 1 on "b". After a reorder to ["c","a","b"] it
                // becomes 2. For the active row, the holder and the state move too, so the hero
                // stays on the same item.
                if (relocatedIndex != null && relocatedIndex != storedIndex) {
                    focusedItemIndexByRow[rowKey] = relocatedIndex
                    if (rowKey == activeRowKey.value) {
                        focusHolder.activeItemIndex = relocatedIndex
                        activeItemIndex.intValue = relocatedIndex
                    }
                }
            }
        }
        // Stored after the pass, so the next change is compared with these identities.
        itemIdentitySnapshot.byRow = itemIdentitiesByRow
    }

    // Restarts whenever the carouselRows instance or hasSavedFocus changes.
    LaunchedEffect(carouselRows, focusState.hasSavedFocus) {
        // Drops list states and load-more totals for rows that are no longer active.
        rowListStates.keys.retainAll(activeRowKeys)
        loadMoreRequestedTotals.keys.retainAll(activeRowKeys)

        // Drop a focused selection whose item is no longer shown.
        val selection = focusedCatalogSelection.value
        if (selection != null) {
            // Catalog selections are cleared when their item id left the active ids, unless they
            // are placeholders. Folder selections are cleared when no row item carries the same
            // focus key. Continue watching selections are cleared on every run.
            when (val payload = selection.payload) {
                is ModernPayload.Catalog -> {
                    if (!payload.itemId.startsWith("__placeholder_") &&
                        !activeCatalogItemIds.set.contains(payload.itemId)
                    ) {
                        focusedCatalogSelection.value = null
                        expandedCatalogFocusKey.value = null
                    }
                }
                is ModernPayload.CollectionFolder -> {
                    val stillPresent = carouselRows.list.any { row ->
                        row.items.list.any { item ->
                            (item.payload as? ModernPayload.CollectionFolder)?.focusKey == selection.focusKey
                        }
                    }
                    if (!stillPresent) {
                        focusedCatalogSelection.value = null
                        expandedCatalogFocusKey.value = null
                    }
                }
                is ModernPayload.ContinueWatching -> {
                    focusedCatalogSelection.value = null
                    expandedCatalogFocusKey.value = null
                }
            }
        }

        // Replace a placeholder selection once the real item at the focused position has loaded.
        val currentSelection = focusedCatalogSelection.value
        val currentCatalog = currentSelection?.payload as? ModernPayload.Catalog
        if (currentSelection != null && currentCatalog != null &&
            currentCatalog.itemId.startsWith("__placeholder_")
        ) {
            // The active position comes from focusHolder. If the item now at that position is a
            // loaded catalog item, the selection switches to it. The trailer request and expansion
            // keys are reset so they run again for the new item.
            val rowKey = focusHolder.activeRowKey
            val itemIndex = focusHolder.activeItemIndex
            val row = if (rowKey != null) rowByKey.map[rowKey] else null
            val catalog = row?.items?.list?.getOrNull(itemIndex)?.payload as? ModernPayload.Catalog
            if (catalog != null && !catalog.itemId.startsWith("__placeholder_")) {
                focusedCatalogSelection.value = FocusedCatalogSelection(catalog.focusKey, catalog)
                lastRequestedTrailerFocusKey.value = null
                expandedCatalogFocusKey.value = null
            }
        }

        // Rows that are new and non-empty start at index 0. Rows that already have an index keep
        // it.
        for (row in carouselRows.list) {
            if (row.items.list.isNotEmpty() && !focusedItemIndexByRow.containsKey(row.key)) {
                focusedItemIndexByRow[row.key] = 0
            }
        }

        if (!restoredFromSavedState.value && focusState.hasSavedFocus) {
            // The row key falls back in order: the saved key, then continue_watching for saved
            // index -1 when that row is on and has items, then the row at the saved global index.
            // Otherwise the first row is used.
            val savedRowKey = focusState.focusedRowKey ?: when {
                focusState.focusedRowIndex == -1 && uiState.continueWatchingEnabled &&
                    uiState.continueWatchingItems.isNotEmpty() -> "continue_watching"
                focusState.focusedRowIndex >= 0 -> rowKeyByGlobalRowIndex.map[focusState.focusedRowIndex]
                else -> null
            }
            val row = savedRowKey?.let { rowByKey.map[it] } ?: carouselRows.list.firstOrNull()
            if (row != null) {
                val savedItemKey = focusState.focusedItemKeyByRow[row.key]
                // Example: a saved item key that is no longer found gives -1, coerced to 0.
                // Without a saved key, saved index 7 in a 5-item row becomes 4, and an empty row
                // gives 0.
                val index = if (savedItemKey != null) {
                    row.items.list.indexOfFirst { it.key == savedItemKey }.coerceAtLeast(0)
                } else {
                    focusState.focusedItemIndex.coerceAtLeast(0)
                        .coerceAtMost((row.items.list.size - 1).coerceAtLeast(0))
                }
                focusHolder.activeRowKey = row.key
                focusHolder.activeItemIndex = index
                activeRowKey.value = row.key
                activeItemIndex.intValue = index
                focusedItemIndexByRow[row.key] = index
                heroItem.value = row.items.getOrNull(index)?.heroPreview
                    ?: row.items.firstOrNull()?.heroPreview
                // Asks the rows to focus the restored item. Returning here skips the general
                // placement below.
                pendingRowFocusKey.value = row.key
                pendingRowFocusIndex.value = index
                pendingRowFocusNonce.intValue = pendingRowFocusNonce.intValue + 1
                restoredFromSavedState.value = true
                return@LaunchedEffect
            }
        }

        // The general path keeps the active row if it still exists. If there was an active row and
        // it vanished, row is null and nothing changes. With no active row yet, the first row is
        // chosen.
        val hadActiveRow = focusHolder.activeRowKey != null
        val activeKey = focusHolder.activeRowKey
        val firstRow = carouselRows.list.firstOrNull()
        val row = (if (activeKey != null) rowByKey[activeKey] else null)
            ?: if (hadActiveRow) null else firstRow
        if (row != null) {
            // Clamps the stored index to the row's current size, so stored 9 in a 4-item row
            // becomes 3.
            val index = focusedItemIndexByRow[row.key]
                ?.coerceIn(0, (row.items.size - 1).coerceAtLeast(0))
                ?: 0
            focusHolder.activeRowKey = row.key
            focusHolder.activeItemIndex = index
            activeRowKey.value = row.key
            activeItemIndex.intValue = index
            focusedItemIndexByRow[row.key] = index
            heroItem.value = row.items.getOrNull(index)?.heroPreview
                ?: row.items.firstOrNull()?.heroPreview
            // A focus request is sent only for the first automatic pick without saved focus. Later
            // row changes update state without moving focus.
            if (!focusState.hasSavedFocus && !hadActiveRow) {
                initialAutoSelectedKey.value = row.key
                pendingRowFocusKey.value = row.key
                pendingRowFocusIndex.value = index
                pendingRowFocusNonce.intValue = pendingRowFocusNonce.intValue + 1
            }
        }
        // Marks the restore as done once rows exist, so a saved focus that arrives later is not
        // applied over the user's position.
        if (!restoredFromSavedState.value && carouselRows.list.isNotEmpty()) {
            restoredFromSavedState.value = true
        }
    }

    // Follows later changes of the saved vertical position. It skips when the list is already
    // there, and the pair (0, 0) never scrolls.
    LaunchedEffect(focusState.verticalScrollIndex, focusState.verticalScrollOffset) {
        val index = focusState.verticalScrollIndex
        val offset = focusState.verticalScrollOffset
        if (verticalRowListState.firstVisibleItemIndex == index &&
            verticalRowListState.firstVisibleItemScrollOffset == offset
        ) {
            return@LaunchedEffect
        }
        if (index > 0 || offset > 0) {
            verticalRowListState.scrollToItem(index, offset)
        }
    }

    // Resolves the active row from its key. The index below is clamped to the row's size, and the
    // item key falls back to the first item when the index is out of range.
    val activeRow = remember(carouselRows, rowByKey) {
        derivedStateOf { activeRowKey.value?.let { rowByKey[it] } }
    }
    val clampedActiveItemIndex = remember(activeRow) {
        derivedStateOf {
            activeRow.value?.let { row ->
                activeItemIndex.intValue.coerceIn(0, (row.items.size - 1).coerceAtLeast(0))
            } ?: 0
        }
    }
    val activeItemKey = remember(activeRow, clampedActiveItemIndex) {
        derivedStateOf {
            val row = activeRow.value ?: return@derivedStateOf null
            row.items.getOrNull(clampedActiveItemIndex.value)?.key ?: row.items.firstOrNull()?.key
        }
    }
    val lastHeroItemKey = remember { mutableStateOf<String?>(null) }
    val lastFocusedItemKey = remember { mutableStateOf<String?>(null) }

    IsolatedReadScope {
        val row = activeRow.value
        val itemIndex = clampedActiveItemIndex.value
        val itemKey = activeItemKey.value
        // Keyed on row and item key. A newer focus cancels a running effect, including its delay,
        // so in a burst of fast moves only the last item reaches the hero. The holder index is
        // updated even when the hero already shows the item.
        LaunchedEffect(row?.key, itemKey) {
            if (row == null || itemKey == null) return@LaunchedEffect
            focusHolder.activeItemIndex = itemIndex
            if (lastHeroItemKey.value == itemKey) return@LaunchedEffect
            // Example: with a 450ms interval and the last move 100ms ago, rapid-nav mode turns on
            // and the effect waits 350ms. A move 600ms after the last one updates the hero at
            // once.
            val sinceLastNav = SystemClock.uptimeMillis() - lastHorizontalNavTimeMs.longValue
            if (sinceLastNav < horizontalNavIntervalMs.longValue) {
                isRapidHorizontalNav.value = true
                delay(horizontalNavIntervalMs.longValue - sinceLastNav)
            }
            // Cleared once the wait finishes. A cancelled run leaves the flag for the next run to
            // reset.
            isRapidHorizontalNav.value = false
            lastHeroItemKey.value = itemKey
            heroItem.value = row.items.getOrNull(itemIndex)?.heroPreview
        }
    }

    // Updated states let the dispose step read the final rows, list state, lookups and anchors
    // instead of those from the first composition.
    val latestCarouselRows = rememberUpdatedState(carouselRows)
    val latestVerticalRowListState = rememberUpdatedState(verticalRowListState)
    val latestRowIndexByKey = rememberUpdatedState(rowIndexByKey)
    val latestCatalogRowScrollAnchors = rememberUpdatedState(focusState.catalogRowScrollAnchors)
    val latestRowByKey = rememberUpdatedState(rowByKey)
    val latestActiveRow = remember { derivedStateOf { activeRowKey.value?.let { latestRowByKey.value[it] } } }
    // Keyed on Unit, so it runs once when the screen leaves composition. FocusStateDisposer then
    // receives the active row, the index maps, the row list states and onSaveFocusState.
    DisposableEffect(Unit) {
        onDispose {
            FocusStateDisposer(
                latestActiveRow,
                activeItemIndex,
                onSaveFocusState,
                latestRowIndexByKey,
                latestCarouselRows,
                focusedItemIndexByRow,
                rowListStates,
                latestCatalogRowScrollAnchors,
                latestVerticalRowListState
            ).dispose()
        }
    }

    val posterCardWidth = uiState.posterCardWidthDp.dp
    val posterCardHeight = uiState.posterCardHeightDp.dp
    // Example with a 100dp poster: a continue watching poster is 90.72dp wide (0.84 × 1.08 =
    // 0.9072). A landscape card is 166.16dp wide (1.24 × 1.34 = 1.6616) and 93.88dp tall (width /
    // 1.77).
    val continueWatchingPosterWidth = posterCardWidth * 0.84f * 1.08f
    val continueWatchingPosterHeight = posterCardHeight * 0.84f * 1.08f
    val landscapeCardWidth = posterCardWidth * 1.24f * 1.34f
    val landscapeCardHeight = landscapeCardWidth / 1.77f
    val continueWatchingCardStyle = uiState.continueWatchingCardStyle
    // With a 100dp poster, POSTER gives 90.72dp, WIDE gives 210dp and CARD gives the landscape
    // width of 166.16dp.
    val continueWatchingCardWidth = when (continueWatchingCardStyle) {
        ContinueWatchingCardStyle.POSTER -> continueWatchingPosterWidth
        ContinueWatchingCardStyle.WIDE -> posterCardWidth * 2.1f
        ContinueWatchingCardStyle.CARD -> posterCardWidth * 1.24f * 1.34f
    }
    // Heights follow each style's width: WIDE gives 84dp for 210dp, CARD gives width / 1.77 and
    // POSTER keeps the poster height.
    val continueWatchingCardHeight = when (continueWatchingCardStyle) {
        ContinueWatchingCardStyle.POSTER -> continueWatchingPosterHeight
        ContinueWatchingCardStyle.WIDE -> continueWatchingCardWidth * WIDE_CARD_HEIGHT_RATIO
        ContinueWatchingCardStyle.CARD -> continueWatchingCardWidth / 1.77f
    }

    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SysalinTheme.colors.background)
    ) {
        val posterCornerRadius = remember(uiState.posterCardCornerRadiusDp) {
            uiState.posterCardCornerRadiusDp.dp
        }
        val heroStartPadding = 52.dp

        // The currently focused carousel item, with the index clamped to the active row. It is
        // null when no row is active.
        val selectedCarouselItem = remember(carouselRows, rowByKey) {
            derivedStateOf {
                val rowKey = activeRowKey.value
                val row = if (rowKey == null) null else rowByKey[rowKey]
                val itemIndex = activeItemIndex.intValue
                val clampedIndex = if (row != null) {
                    itemIndex.coerceIn(0, (row.items.size - 1).coerceAtLeast(0))
                } else {
                    0
                }
                row?.items?.getOrNull(clampedIndex)
            }
        }

        val heroEnrichmentEnabled = uiState.heroEnrichmentEnabled
        val homeImdbRatingsVisibility = uiState.homeImdbRatingsVisibility
        // Rebuilt when any listed input object changes. heroBackdropState reruns whenever a state
        // it reads changes.
        val liveHeroPreview = remember(
            selectedCarouselItem,
            enrichingItemId,
            enrichedPreviews,
            heroEnrichmentEnabled,
            homeImdbRatingsVisibility,
            failedEnrichmentIds
        ) {
            derivedStateOf {
                heroBackdropState(
                    selectedCarouselItem,
                    enrichingItemId,
                    uiState,
                    failedEnrichmentIds,
                    activeRowKey,
                    enrichedPreviews,
                    rowByKey
                )
            }
        }

        // The focused catalog selection, only while its card is the expanded one.
        val focusedCatalogItemSelection = remember {
            derivedStateOf {
                focusedCatalogSelection.value
                    ?.takeIf { it.focusKey == expandedCatalogFocusKey.value }
                    ?.takeIf { it.payload is ModernPayload.Catalog }
            }
        }
        // A (video, audio) pair for the expanded catalog item. Both are null when nothing is
        // expanded or the URLs are not known yet.
        val focusedTrailerUrls = remember(trailerPreviewUrls, trailerPreviewAudioUrls) {
            derivedStateOf {
                val itemId = (focusedCatalogItemSelection.value?.payload as? ModernPayload.Catalog)?.itemId
                Pair(
                    if (itemId != null) trailerPreviewUrls[itemId] else null,
                    if (itemId != null) trailerPreviewAudioUrls[itemId] else null
                )
            }
        }
        val folderHeroVideoUrl = remember {
            derivedStateOf {
                (focusedCatalogSelection.value?.payload as? ModernPayload.CollectionFolder)?.heroVideoUrl
            }
        }
        val folderTrailerKey = remember {
            // Example: focus key f1 with nonce 2 gives f1::2:: followed by the URL. A blank or
            // missing URL, or no selection, gives null.
            derivedStateOf {
                val focusKey = focusedCatalogSelection.value?.focusKey
                val videoUrl = folderHeroVideoUrl.value?.takeIf { it.isNotBlank() }
                if (focusKey != null && videoUrl != null) {
                    "$focusKey::${folderTrailerNonce.intValue}::$videoUrl"
                } else {
                    null
                }
            }
        }
        // Read during composition, so the remember keys below change together with these values.
        val folderVideoUrl = folderHeroVideoUrl.value
        val folderTrailerKeyValue = folderTrailerKey.value

        val isVerticalScrollIdle = remember(verticalRowListState) {
            derivedStateOf { !verticalRowListState.isScrollInProgress }
        }
        val showCatalogHeroTrailer = remember(
            isVerticalScrollIdle,
            focusedPosterTrailerEnabled,
            trailerPlaybackTarget,
            focusedTrailerUrls,
            sidebarExpandedState
        ) {
            derivedStateOf {
                // A catalog trailer shows only when vertical scrolling is idle, the feature is on,
                // the sidebar is collapsed, no rapid move is pending, the target is HERO_MEDIA and
                // a video URL exists.
                isVerticalScrollIdle.value && focusedPosterTrailerEnabled && !sidebarExpandedState.value &&
                    !isRapidHorizontalNav.value &&
                    trailerPlaybackTarget == FocusedPosterTrailerPlaybackTarget.HERO_MEDIA &&
                    !focusedTrailerUrls.value.first.isNullOrBlank()
            }
        }
        val finishedFolderTrailer = finishedFolderTrailerKey.value
        val showFolderHeroTrailer = remember(
            isVerticalScrollIdle,
            folderVideoUrl,
            folderTrailerKeyValue,
            finishedFolderTrailer,
            sidebarExpandedState
        ) {
            derivedStateOf {
                // A folder trailer stops once the finished key equals the current key. Bumping the
                // nonce makes a new key, so it can play again.
                isVerticalScrollIdle.value && !sidebarExpandedState.value &&
                    !folderVideoUrl.isNullOrBlank() && folderTrailerKeyValue != null &&
                    finishedFolderTrailerKey.value != folderTrailerKeyValue
            }
        }
        // Video url, audio url and restart key of the trailer shown in the hero.
        val heroTrailerSources = remember(
            showFolderHeroTrailer,
            folderVideoUrl,
            focusedTrailerUrls,
            folderTrailerKeyValue
        ) {
            derivedStateOf {
                val showFolder = showFolderHeroTrailer.value
                val (catalogVideoUrl, catalogAudioUrl) = focusedTrailerUrls.value
                // A folder trailer takes precedence: its URL, no separate audio, and its key as
                // the restart key. Otherwise the catalog video URL doubles as the restart key.
                Triple(
                    if (!showFolder) catalogVideoUrl else folderVideoUrl,
                    if (showFolder) null else catalogAudioUrl,
                    if (!showFolder) catalogVideoUrl else folderTrailerKeyValue
                )
            }
        }
        val showHeroTrailer = remember(showCatalogHeroTrailer, showFolderHeroTrailer) {
            derivedStateOf { showCatalogHeroTrailer.value || showFolderHeroTrailer.value }
        }
        val focusedPosterBackdropTrailerMuted = uiState.focusedPosterBackdropTrailerMuted
        val heroTrailerMuted = remember(focusedPosterBackdropTrailerMuted) {
            derivedStateOf { uiState.focusedPosterBackdropTrailerMuted }
        }
        val heroTrailerFirstFrameRendered = remember { mutableStateOf(false) }
        // A new restart key resets the first-frame flag, so full-screen mode and the fade wait for
        // the new trailer's first frame.
        LaunchedEffect(heroTrailerSources.value.third) {
            heroTrailerFirstFrameRendered.value = false
        }
        val fullScreenTrailerVisible = remember(
            heroFullScreenBackdropEnabled,
            showCatalogHeroTrailer,
            showFolderHeroTrailer
        ) {
            derivedStateOf {
                // Full screen needs the setting, a trailer on display and a rendered first frame,
                // so the backdrop does not switch before video appears.
                heroFullScreenBackdropEnabled &&
                    (showCatalogHeroTrailer.value || showFolderHeroTrailer.value) &&
                    heroTrailerFirstFrameRendered.value
            }
        }
        // Written during composition for the Back handler, which reads it to decide whether Back
        // dismisses a trailer.
        isFullScreenTrailerVisible.value = fullScreenTrailerVisible.value
        val dismissTrailer: () -> Unit = remember {
            {
                // Clearing both the selection and the expanded key empties the trailer URLs and
                // the folder URL, which turns both trailer conditions false.
                focusedCatalogSelection.value = null
                expandedCatalogFocusKey.value = null
            }
        }
        dismissFullScreenTrailer.value = dismissTrailer

        val liveHeroSceneState = remember(
            liveHeroPreview,
            showHeroTrailer,
            heroTrailerSources,
            heroTrailerMuted,
            heroFullScreenBackdropEnabled
        ) {
            derivedStateOf {
                heroSceneState(
                    liveHeroPreview,
                    heroTrailerSources,
                    showHeroTrailer,
                    heroTrailerMuted,
                    heroFullScreenBackdropEnabled,
                    heroTrailerFirstFrameRendered
                )
            }
        }
        val stableHeroSceneStateRef = remember { mutableStateOf<ModernHeroSceneState?>(null) }
        // While scrolling keep the last titled scene; during rapid navigation hide the trailer.
        LaunchedEffect(Unit) {
            // While scrolling, the last titled idle scene is kept. When neither scene has a title,
            // or outside rapid navigation, the live scene passes. During rapid navigation, the
            // live scene is emitted with its trailer removed.
            snapshotFlow {
                val live = liveHeroSceneState.value
                val scrolling = verticalRowListState.isScrollInProgress
                val rapidNav = isRapidHorizontalNav.value
                val stable = stableHeroSceneStateRef.value
                val stableHasTitle = !stable?.preview?.title.isNullOrBlank()
                val liveHasTitle = !live.preview?.title.isNullOrBlank()
                when {
                    scrolling && stableHasTitle -> stable
                    (scrolling && !stableHasTitle && liveHasTitle) || !rapidNav -> live
                    else -> live.copy(trailerUrl = null, trailerActive = false)
                }
            }.collect { scene ->
                if (!verticalRowListState.isScrollInProgress) {
                    stableHeroSceneStateRef.value = scene
                }
            }
        }

        // Initial values are read without observation, so creating them does not subscribe this
        // block. The SideEffect below keeps them current.
        val heroSceneState = remember {
            mutableStateOf(Snapshot.withoutReadObservation { liveHeroSceneState.value })
        }
        val heroScrollInProgress = remember {
            mutableStateOf(Snapshot.withoutReadObservation { verticalRowListState.isScrollInProgress })
        }
        val heroRapidNav = remember {
            mutableStateOf(Snapshot.withoutReadObservation { isRapidHorizontalNav.value })
        }
        // Returns a stable titled scene while scrolling, any stable scene during rapid navigation,
        // and otherwise the committed live scene. It reads state only when the hero components
        // call it.
        val resolveHeroSceneState: () -> ModernHeroSceneState = remember {
            {
                val committed = heroSceneState.value
                val scrolling = heroScrollInProgress.value
                val rapidNav = heroRapidNav.value
                val stable = stableHeroSceneStateRef.value
                val stableHasTitle = !stable?.preview?.title.isNullOrBlank()
                when {
                    scrolling && stableHasTitle -> stable!!
                    rapidNav && stable != null -> stable
                    else -> committed
                }
            }
        }
        IsolatedReadScope {
            val live = liveHeroSceneState.value
            val scrolling = verticalRowListState.isScrollInProgress
            val rapidNav = isRapidHorizontalNav.value
            // Runs after each successful composition, so the hero lambdas see values from a
            // finished frame.
            SideEffect {
                heroSceneState.value = live
                heroScrollInProgress.value = scrolling
                heroRapidNav.value = rapidNav
            }
        }

        val heroFullScreenBackdrop = remember {
            derivedStateOf { liveHeroSceneState.value.fullScreenBackdrop }
        }
        // Provided as a lambda, so the backdrop flag is read by the caller rather than here.
        val isHeroFullScreenBackdrop: () -> Boolean = remember { { heroFullScreenBackdrop.value } }

        val density = LocalDensity.current
        // Example: a 540dp screen gives a rows section of 280.8dp with portrait posters and
        // 264.6dp with landscape posters.
        val rowsSectionFraction = if (useLandscapePosters) 0.49f else 0.52f
        val rowsSectionHeight = remember(screenHeight, rowsSectionFraction) {
            screenHeight * rowsSectionFraction
        }
        val titleLineHeight = MaterialTheme.typography.titleMedium.lineHeight
        val titleLineHeightDp = remember(titleLineHeight, density) {
            // toDp on a TextUnit throws for units other than sp. In that case the xl spacing is
            // used instead.
            runCatching { with(density) { titleLineHeight.toDp() } }
                .getOrDefault(SysalinTheme.spacing.xl)
        }
        // Example: 540 − 280.8 + 24 + 14 gives 297.2dp for a 24dp title line, capped at the screen
        // height.
        val heroMediaHeight = remember(screenHeight, rowsSectionHeight, titleLineHeightDp) {
            (screenHeight - rowsSectionHeight + titleLineHeightDp + 14.dp).coerceAtMost(screenHeight)
        }

        // Scrolls rows so the focused row's header sits at the top inset.
        val verticalRowBringIntoViewSpec = remember(density, defaultBringIntoViewSpec) {
            val topInsetPx = with(density) { MODERN_ROW_HEADER_FOCUS_INSET.toPx() }
            object : BringIntoViewSpec {
                override val scrollAnimationSpec: AnimationSpec<Float> =
                    defaultBringIntoViewSpec.scrollAnimationSpec

                /**
                 * Example: with a 40px inset, a row at offset 300px scrolls 260px forward. Offsets
                 * within 1px of the inset need no scroll.
                 */
                override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
                    if (abs(offset - topInsetPx) < 1f) return 0f
                    val distance = offset - topInsetPx
                    // A backward distance is dropped when the list is already at its start, so the
                    // first rows stay put instead of scrolling.
                    if (distance < 0f && !verticalRowListState.canScrollBackward) return 0f
                    return distance
                }
            }
        }

        val contentFocusRequester = LocalContentFocusRequester.current
        // Example: a 960dp screen at density 2 gives 1920px in full screen. Otherwise 72% of the
        // width, 691.2dp, gives 1382px. Both sizes are at least one pixel.
        val heroMediaWidthPx = remember(screenWidth, density, heroFullScreenBackdropEnabled) {
            (if (heroFullScreenBackdropEnabled) {
                with(density) { screenWidth.roundToPx() }
            } else {
                with(density) { (screenWidth * 0.72f).roundToPx() }
            }).coerceAtLeast(1)
        }
        val heroMediaHeightPx = remember(heroMediaHeight, screenHeight, density, heroFullScreenBackdropEnabled) {
            (if (heroFullScreenBackdropEnabled) {
                with(density) { screenHeight.roundToPx() }
            } else {
                with(density) { heroMediaHeight.roundToPx() }
            }).coerceAtLeast(1)
        }
        // Full screen fills the screen from the top left. Otherwise the media is right-aligned,
        // pushed right by huge spacing, 72% wide and heroMediaHeight tall.
        val heroMediaModifier = remember(heroMediaHeight, screenHeight, heroFullScreenBackdropEnabled) {
            if (heroFullScreenBackdropEnabled) {
                Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .height(screenHeight)
            } else {
                Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = SysalinTheme.spacing.huge)
                    .fillMaxWidth(0.72f)
                    .height(heroMediaHeight)
            }
        }

        // These latest states let the fade target and the remembered lambdas read the current
        // trailer flags.
        val latestFullScreenBackdropEnabled = rememberUpdatedState(heroFullScreenBackdropEnabled)
        val latestShowCatalogHeroTrailer = rememberUpdatedState(showCatalogHeroTrailer.value)
        val latestShowFolderHeroTrailer = rememberUpdatedState(showFolderHeroTrailer.value)
        val latestHeroTrailerFirstFrameRendered = rememberUpdatedState(heroTrailerFirstFrameRendered.value)
        // Rebuilt when the folder trailer state or its key changes. On trailer end it hands these
        // states to applyPendingTitle.
        val onHeroTrailerEnded: () -> Unit = remember(showFolderHeroTrailer, folderTrailerKeyValue) {
            {
                applyPendingTitle(
                    showFolderHeroTrailer,
                    folderTrailerKeyValue,
                    expandedCatalogFocusKey,
                    finishedFolderTrailerKey
                )
            }
        }
        val onHeroTrailerFirstFrameRendered: () -> Unit = remember {
            { heroTrailerFirstFrameRendered.value = true }
        }
        // The hero receives lambdas and pixel sizes rather than scene values, so a scene change
        // reaches it through resolveHeroSceneState.
        ModernHeroSection(
            resolveHeroSceneState,
            isHeroFullScreenBackdrop,
            heroMediaWidthPx,
            heroMediaHeightPx,
            heroMediaModifier,
            onHeroTrailerEnded,
            onHeroTrailerFirstFrameRendered
        )

        // Fades the hero text and rows out once a full-screen trailer is playing.
        val trailerContentAlpha = animateFloatAsState(
            targetValue = if (latestFullScreenBackdropEnabled.value &&
                (latestShowCatalogHeroTrailer.value || latestShowFolderHeroTrailer.value) &&
                latestHeroTrailerFirstFrameRendered.value
            ) 0f else 1f,
            animationSpec = tween(durationMillis = 480),
            label = "trailerContentFade"
        )
        // These lambdas read their states when called, so the title block checks trailer status
        // without recomposing this block.
        val isHeroTrailerShowing: () -> Boolean = remember {
            { latestShowCatalogHeroTrailer.value || latestShowFolderHeroTrailer.value }
        }
        val isHeroTrailerFrameRendered: () -> Boolean = remember {
            { latestHeroTrailerFirstFrameRendered.value }
        }
        // The bottom padding is the rows height plus lg spacing, which places the title just above
        // the rows at 42% of the width.
        val heroTitleModifier = remember(rowsSectionHeight) {
            Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = heroStartPadding,
                    end = SysalinTheme.spacing.xxxl,
                    bottom = SysalinTheme.spacing.none + rowsSectionHeight + SysalinTheme.spacing.lg
                )
                .fillMaxWidth(0.42f)
        }
        // During rapid navigation or enrichment the title preview is null, so no stale title is
        // shown.
        val heroTitlePreview: () -> HeroPreview? = remember {
            {
                val scene = resolveHeroSceneState()
                if (!isRapidHorizontalNav.value && !scene.enrichmentActive) scene.preview else null
            }
        }
        val heroTitleLoading: () -> Boolean = remember {
            {
                if (isRapidHorizontalNav.value) false else resolveHeroSceneState().enrichmentActive
            }
        }
        // The title hides only for a full-screen trailer whose first frame is on screen. During
        // rapid navigation it is never hidden.
        val heroTitleHidden: () -> Boolean = remember {
            {
                if (isRapidHorizontalNav.value) {
                    false
                } else {
                    resolveHeroSceneState().fullScreenBackdrop && isHeroTrailerShowing() &&
                        isHeroTrailerFrameRendered()
                }
            }
        }
        // The third argument is true for portrait posters. The preview, loading and hidden values
        // arrive as lambdas.
        HeroTitleBlock(
            heroTitlePreview,
            heroTitleLoading,
            !useLandscapePosters,
            uiState.homeImdbRatingsVisibility.showRatings,
            uiState.mdbListShowOnHero,
            uiState.mdbListRatingOrder,
            heroTitleHidden,
            uiState.heroDescriptionAutoScrollEnabled,
            heroTitleModifier
        )

        val currentOnFocusedRowKeyChanged = rememberUpdatedState(onFocusedRowKeyChanged)
        // Each callback is remembered once. The active-position callbacks write the holder field
        // and the snapshot state together, so effects and derived states agree. The row-key
        // callback also notifies the caller.
        val onActiveRowKeyChanged: (String?) -> Unit = remember {
            { rowKey ->
                focusHolder.activeRowKey = rowKey
                activeRowKey.value = rowKey
                currentOnFocusedRowKeyChanged.value(rowKey)
            }
        }
        val onActiveItemIndexChanged: (Int) -> Unit = remember {
            { index ->
                focusHolder.activeItemIndex = index
                activeItemIndex.intValue = index
            }
        }
        val onHorizontalNavTimeChanged: (Long) -> Unit = remember {
            { lastHorizontalNavTimeMs.longValue = it }
        }
        val onHorizontalNavIntervalChanged: (Long) -> Unit = remember {
            { horizontalNavIntervalMs.longValue = it }
        }
        val onContinueWatchingIndexChanged: (Int) -> Unit = remember {
            { focusedContinueWatchingIndex.intValue = it }
        }
        val onFocusedCatalogSelectionChanged: (FocusedCatalogSelection?) -> Unit = remember {
            { focusedCatalogSelection.value = it }
        }
        val onFolderTrailerNonceChanged: (Int) -> Unit = remember {
            { folderTrailerNonce.intValue = it }
        }
        val onCatalogTrailerNonceChanged: (Int) -> Unit = remember {
            { catalogTrailerNonce.intValue = it }
        }
        val onHorizontalRowScrollingChanged: (Boolean) -> Unit = remember {
            { isHorizontalRowScrolling.value = it }
        }
        val onExpandedCatalogFocusKeyChanged: (String?) -> Unit = remember {
            { expandedCatalogFocusKey.value = it }
        }
        // Increments catalogTrailerNonce, the value handed to focusedPosterEffects.
        val bumpCatalogTrailerNonce: () -> Unit = remember {
            { catalogTrailerNonce.intValue = catalogTrailerNonce.intValue + 1 }
        }
        val onContinueWatchingLongPress: (ContinueWatchingItem) -> Unit = remember {
            { item -> continueWatchingOptionsItem.value = item }
        }
        // Clears the pending key and index but leaves the nonce, so the next request still bumps
        // it.
        val clearPendingRowFocus: () -> Unit = remember {
            {
                pendingRowFocusKey.value = null
                pendingRowFocusIndex.value = null
            }
        }
        val onRowItemFocused: (String, Int, Boolean) -> Unit = remember(currentOnRowItemFocusedCallback) {
            { rowKey, itemIndex, isInTailWindow ->
                currentOnRowItemFocusedCallback.value(rowKey, itemIndex, isInTailWindow)
            }
        }
        val trailerContentAlphaProvider: () -> Float = remember { { trailerContentAlpha.value } }
        val focusedTrailerVideoUrl: () -> String? = remember(focusedTrailerUrls) {
            { focusedTrailerUrls.value.first }
        }
        val focusedTrailerAudioUrl: () -> String? = remember(focusedTrailerUrls) {
            { focusedTrailerUrls.value.second }
        }
        // Rewraps the enriched previews map each time the State value changes.
        val stableEnrichedPreviews = remember(enrichedPreviews) {
            derivedStateOf { enrichedPreviews.value.asStable() }
        }
        val stableTrailerPreviewUrls = remember(trailerPreviewUrls) { trailerPreviewUrls.asStable() }
        val stableTrailerPreviewAudioUrls = remember(trailerPreviewAudioUrls) { trailerPreviewAudioUrls.asStable() }
        val requestLazyCatalogLoad: (String) -> Unit = remember(onRequestLazyCatalogLoad) {
            { catalogKey -> onRequestLazyCatalogLoad(catalogKey) }
        }
        val itemFocus: (MetaPreview) -> Unit = remember(onItemFocus) {
            { item -> onItemFocus(item) }
        }
        val preloadAdjacentItem: (MetaPreview) -> Unit = remember(onPreloadAdjacentItem) {
            { item -> onPreloadAdjacentItem(item) }
        }
        val onRowsFocusChanged: (FocusState) -> Unit = remember {
            { rowsHaveFocus.value = it.hasFocus }
        }

        // The rows are aligned to the bottom. Their focus changes drive rowsHaveFocus, and the
        // pending-focus states and callbacks above are shared with them.
        ModernHomeRowsList(
            isVerticalScrollInProgress,
            carouselRows,
            verticalRowListState,
            focusedItemIndexByRowRef,
            rowListStatesRef,
            loadMoreRequestedTotalsRef,
            focusState,
            activeRowKey,
            activeItemIndex,
            isHorizontalRowScrolling,
            onHorizontalRowScrollingChanged,
            contentFocusRequester,
            rowsSectionHeight,
            SysalinTheme.spacing.none,
            trailerContentAlphaProvider,
            verticalRowBringIntoViewSpec,
            onRowItemFocused,
            onNavigateToDetail,
            onNavigateToFolderDetail,
            onLoadMoreCatalog,
            onContinueWatchingClick,
            onContinueWatchingLongPress,
            requestLazyCatalogLoad,
            bumpCatalogTrailerNonce,
            onExpandedCatalogFocusKeyChanged,
            isCatalogItemWatched,
            onCatalogItemLongPress,
            itemFocus,
            preloadAdjacentItem,
            stableEnrichedPreviews,
            stableTrailerPreviewUrls,
            stableTrailerPreviewAudioUrls,
            useLandscapePosters,
            alwaysShowLandscapeClearlogo,
            uiState.posterLabelsEnabled,
            posterCornerRadius,
            uiState.focusedPosterBackdropTrailerMuted,
            expandFocusedPoster,
            focusedPosterTrailerEnabled,
            trailerPlaybackTarget,
            expandedCatalogFocusKey,
            focusedTrailerVideoUrl,
            focusedTrailerAudioUrl,
            continueWatchingPosterWidth,
            continueWatchingPosterHeight,
            landscapeCardWidth,
            landscapeCardHeight,
            continueWatchingCardWidth,
            continueWatchingCardHeight,
            uiState.blurUnwatchedEpisodes,
            uiState.useEpisodeThumbnailsInCw,
            continueWatchingCardStyle,
            uiState.posterCardCornerRadiusDp.dp,
            pendingRowFocusKey,
            pendingRowFocusIndex,
            pendingRowFocusNonce,
            clearPendingRowFocus,
            onActiveRowKeyChanged,
            onActiveItemIndexChanged,
            lastHorizontalNavTimeMs,
            onHorizontalNavTimeChanged,
            onHorizontalNavIntervalChanged,
            focusedContinueWatchingIndex,
            onContinueWatchingIndexChanged,
            focusedCatalogSelection,
            onFocusedCatalogSelectionChanged,
            folderTrailerNonce,
            onFolderTrailerNonceChanged,
            onCatalogTrailerNonceChanged,
            blockLeftOnFirstExpandedItem,
            Modifier
                .align(Alignment.BottomStart)
                .onFocusChanged(onRowsFocusChanged),
            rowFocusRequesters,
        )
    }

    // The options dialog shows while a long-pressed continue watching item is set. Each action
    // below clears it.
    val optionsItem = continueWatchingOptionsItem.value
    if (optionsItem != null) {
        val dismissOptions: () -> Unit = remember { { continueWatchingOptionsItem.value = null } }
        // Rebuilt when the callback, uiState or item changes. It hands the focus states, the
        // removal callback and the dialog state to playContinueWatchingItem.
        val removeItem: () -> Unit = remember(onRemoveContinueWatching, uiState, optionsItem) {
            {
                playContinueWatchingItem(
                    uiState,
                    focusedContinueWatchingIndex,
                    pendingRowFocusKey,
                    pendingRowFocusIndex,
                    pendingRowFocusNonce,
                    onRemoveContinueWatching,
                    optionsItem,
                    continueWatchingOptionsItem
                )
            }
        }
        // Hands the navigation callback, the item and the dialog state to
        // openContinueWatchingItem.
        val openDetails: () -> Unit = remember(onNavigateToDetail, optionsItem) {
            { openContinueWatchingItem(onNavigateToDetail, optionsItem, continueWatchingOptionsItem) }
        }
        // Forwards the item, then closes the dialog.
        val startFromBeginning: () -> Unit = remember(onContinueWatchingStartFromBeginning, optionsItem) {
            {
                onContinueWatchingStartFromBeginning(optionsItem)
                continueWatchingOptionsItem.value = null
            }
        }
        // Forwards the item, then closes the dialog.
        val playManually: () -> Unit = remember(onContinueWatchingPlayManually, optionsItem) {
            {
                onContinueWatchingPlayManually(optionsItem)
                continueWatchingOptionsItem.value = null
            }
        }
        // After marking watched, refocus the continue watching row at the nearest remaining index.
        val markWatched: () -> Unit = remember(uiState, onMarkContinueWatchingWatched, optionsItem) {
            {
                // Example: with 3 cards and focus on 1, focus goes back to index 1. With 1 card or
                // none, no focus request is made, since the row will be empty.
                val nextIndex = if (uiState.continueWatchingItems.size <= 1) {
                    null
                } else {
                    focusedContinueWatchingIndex.intValue.coerceAtMost(uiState.continueWatchingItems.lastIndex)
                }
                pendingRowFocusKey.value = if (nextIndex != null) "continue_watching" else null
                pendingRowFocusIndex.value = nextIndex
                pendingRowFocusNonce.intValue = pendingRowFocusNonce.intValue + 1
                onMarkContinueWatchingWatched(optionsItem)
                continueWatchingOptionsItem.value = null
            }
        }
        // Arguments are positional: item, dismiss, remove, details, start from beginning, the
        // manual-play flag, manual play and mark watched.
        ContinueWatchingOptionsDialog(
            optionsItem,
            dismissOptions,
            removeItem,
            openDetails,
            startFromBeginning,
            showContinueWatchingManualPlayOption,
            playManually,
            markWatched
        )
    }
}
