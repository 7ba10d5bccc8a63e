/*
 * Lays out the modern home rows as a vertical lazy list of titled horizontal lazy rows, and keeps
 * their focus, scroll and paging bookkeeping. ModernHomeRowsList owns the shared pieces: maps held
 * by the caller for each row's focused index, list state and load-more total, plus one focus
 * callback that every card reports to. That callback updates the active row and item, the continue
 * watching selection and paging. ModernRowSection builds each row, reuses its scroll state when
 * the row comes back into view, and serves pending focus requests that the caller posts by bumping
 * a nonce. Two snapshot-flow effects follow the visible range and the active row, to ask for lazy
 * first pages and to prefetch images.
 */
package com.sysalin.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.SingletonImageLoader
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.StableList
import com.sysalin.tv.ui.util.StableMap
import com.sysalin.tv.ui.util.StableRef
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/** Rows below the last visible one whose first page is asked for ahead of time. */
private const val LAZY_PREFETCH_AHEAD_ROWS = 2
/** Rows below the focused one whose first images are fetched ahead. */
private const val IMAGE_PREFETCH_AHEAD_ROWS = 2
/**
 * The number of leading items in each of those rows whose images are prefetched.
 */
private const val IMAGE_PREFETCH_ITEMS_PER_ROW = 6
/** Focus within this many items of a row's end asks for its next page. */
private const val LOAD_MORE_TAIL_WINDOW = 5
/** Horizontal moves closer together than this count as rapid navigation. */
private const val HORIZONTAL_NAV_INTERVAL_MS = 450L

/** The size a catalog card asks its image at. */
data class CardRequestMetrics(val width: Dp, val height: Dp)

/**
 * The image size of a catalog card: landscape cards use the landscape size, portrait cards the
 * poster size, grown to the landscape size when a focused poster expands to its backdrop.
 */
fun catalogCardRequestMetrics(
    item: ModernCarouselItem,
    useLandscapePosters: Boolean,
    portraitCatalogCardWidth: Dp,
    portraitCatalogCardHeight: Dp,
    landscapeCatalogCardWidth: Dp,
    landscapeCatalogCardHeight: Dp,
    effectiveExpandEnabled: Boolean,
): CardRequestMetrics {
    /**
     * This is the same landscape rule the catalog card uses to pick its layout, so the requested
     * size matches the drawn one.
     */
    val landscape = useLandscapePosters ||
        item.metaPreview?.posterShape == com.sysalin.tv.domain.model.PosterShape.LANDSCAPE
    return when {
        landscape -> CardRequestMetrics(landscapeCatalogCardWidth, landscapeCatalogCardHeight)
        // When expansion is on, a portrait card asks for the larger of both sizes in each
        // dimension, so one image fits both the poster and the expanded card. For example,
        // portrait 140×210 and landscape 260×146 request 260×210.
        effectiveExpandEnabled -> CardRequestMetrics(
            maxOf(portraitCatalogCardWidth, landscapeCatalogCardWidth),
            maxOf(portraitCatalogCardHeight, landscapeCatalogCardHeight),
        )
        else -> CardRequestMetrics(portraitCatalogCardWidth, portraitCatalogCardHeight)
    }
}

/**
 * The modern layout's rows: one titled horizontal row per [HeroCarouselRow]. Keeps the active row
 * and item in the caller's states, serves pending focus requests, asks for lazy and next pages
 * and prefetches the images of the rows below.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ModernHomeRowsList(
    isVerticalScrollInProgress: State<Boolean>,
    carouselRows: StableList<HeroCarouselRow>,
    verticalRowListState: LazyListState,
    focusedItemIndexByRowRef: StableRef<SnapshotStateMap<String, Int>>,
    rowListStatesRef: StableRef<SnapshotStateMap<String, LazyListState>>,
    loadMoreRequestedTotalsRef: StableRef<SnapshotStateMap<String, Int>>,
    focusState: HomeScreenFocusState,
    activeRowKey: MutableState<String?>,
    activeItemIndex: MutableIntState,
    isHorizontalRowScrolling: MutableState<Boolean>,
    onHorizontalRowScrollingChanged: (Boolean) -> Unit,
    contentFocusRequester: FocusRequester,
    rowsSectionHeight: Dp,
    topPadding: Dp,
    trailerContentAlpha: () -> Float,
    verticalRowBringIntoViewSpec: BringIntoViewSpec,
    onRowItemFocused: (String, Int, Boolean) -> Unit,
    onNavigateToDetail: (String, String, String) -> Unit,
    onNavigateToFolderDetail: (String, String) -> Unit,
    onLoadMoreCatalog: (String, String, String) -> Unit,
    onContinueWatchingClick: (ContinueWatchingItem) -> Unit,
    onContinueWatchingLongPress: (ContinueWatchingItem) -> Unit,
    requestLazyCatalogLoad: (String) -> Unit,
    bumpCatalogTrailerNonce: () -> Unit,
    onExpandedCatalogFocusKeyChanged: (String?) -> Unit,
    isCatalogItemWatched: (MetaPreview) -> Boolean,
    onCatalogItemLongPress: (MetaPreview, String) -> Unit,
    onItemFocus: (MetaPreview) -> Unit,
    onPreloadAdjacentItem: (MetaPreview) -> Unit,
    enrichedPreviews: State<StableMap<String, MetaPreview>>,
    trailerPreviewUrls: StableMap<String, String>,
    trailerPreviewAudioUrls: StableMap<String, String>,
    useLandscapePosters: Boolean,
    alwaysShowLandscapeClearlogo: Boolean,
    posterLabelsEnabled: Boolean,
    posterCornerRadius: Dp,
    focusedPosterBackdropTrailerMuted: Boolean,
    expandFocusedPoster: Boolean,
    focusedPosterTrailerEnabled: Boolean,
    trailerPlaybackTarget: FocusedPosterTrailerPlaybackTarget,
    expandedCatalogFocusKey: MutableState<String?>,
    focusedTrailerVideoUrl: () -> String?,
    focusedTrailerAudioUrl: () -> String?,
    continueWatchingPosterWidth: Dp,
    continueWatchingPosterHeight: Dp,
    landscapeCardWidth: Dp,
    landscapeCardHeight: Dp,
    continueWatchingCardWidth: Dp,
    continueWatchingCardHeight: Dp,
    blurUnwatchedEpisodes: Boolean,
    useEpisodeThumbnails: Boolean,
    continueWatchingCardStyle: ContinueWatchingCardStyle,
    continueWatchingCornerRadius: Dp,
    pendingRowFocusKey: MutableState<String?>,
    pendingRowFocusIndex: MutableState<Int?>,
    pendingRowFocusNonce: MutableIntState,
    clearPendingRowFocus: () -> Unit,
    onActiveRowKeyChanged: (String?) -> Unit,
    onActiveItemIndexChanged: (Int) -> Unit,
    lastHorizontalNavTimeMs: MutableLongState,
    onHorizontalNavTimeChanged: (Long) -> Unit,
    onHorizontalNavIntervalChanged: (Long) -> Unit,
    focusedContinueWatchingIndex: MutableIntState,
    onContinueWatchingIndexChanged: (Int) -> Unit,
    focusedCatalogSelection: MutableState<FocusedCatalogSelection?>,
    onFocusedCatalogSelectionChanged: (FocusedCatalogSelection?) -> Unit,
    folderTrailerNonce: MutableIntState,
    onFolderTrailerNonceChanged: (Int) -> Unit,
    onCatalogTrailerNonceChanged: (Int) -> Unit,
    blockLeftOnFirstExpandedItem: Boolean,
    modifier: Modifier,
    rowFocusRequesters: MutableMap<String, FocusRequester> = mutableMapOf(),
) {
    // The refs are unwrapped once. These maps belong to the caller and are written below, by the
    // focus callback and by each row.
    val focusedItemIndexByRow = focusedItemIndexByRowRef.value
    val rowListStates = rowListStatesRef.value
    val loadMoreRequestedTotals = loadMoreRequestedTotalsRef.value
    val layoutDirection = LocalLayoutDirection.current
    val context = LocalContext.current
    val density = LocalDensity.current

    // The handler is rebuilt only when one of these four inputs changes. The active index goes in
    // as a derived state, so index changes reach the handler without rebuilding it.
    val keyHandler = remember(carouselRows, expandFocusedPoster, layoutDirection, blockLeftOnFirstExpandedItem) {
        val activeIndexState = derivedStateOf { activeItemIndex.intValue }
        ModernHomeRowsKeyHandler(
            carouselRows,
            expandFocusedPoster,
            expandedCatalogFocusKey,
            activeRowKey,
            layoutDirection,
            blockLeftOnFirstExpandedItem,
            activeIndexState,
        )
    }

    // Lazy first pages for placeholder rows in and just below the visible range.
    val latestRows = rememberUpdatedState(carouselRows)
    // Updated-state holders let the long-lived effects below call the latest rows and callbacks
    // without restarting.
    val latestRequestLazyCatalogLoad = rememberUpdatedState(requestLazyCatalogLoad)
    // The effect is keyed only on the list state. Emissions are (first, last) visible row indexes:
    // rows 3 to 6 give (3, 6), and an empty list gives (0, -1). A new range cancels the work still
    // running for the previous one.
    LaunchedEffect(verticalRowListState) {
        snapshotFlow {
            val visible = verticalRowListState.layoutInfo.visibleItemsInfo
            (visible.firstOrNull()?.index ?: 0) to (visible.lastOrNull()?.index ?: -1)
        }.distinctUntilChanged().collectLatest { range ->
            requestLazyCatalogLoads(range, latestRows, LAZY_PREFETCH_AHEAD_ROWS, latestRequestLazyCatalogLoad)
        }
    }

    // Images of the rows below the focused one.
    val imageLoader = remember(context) { SingletonImageLoader.get(context) }
    // The effect restarts when the loader or the orientation or expansion settings change. It
    // emits the active row's index: 0 when no row is active, and -1 when the key is no longer
    // among the rows.
    LaunchedEffect(imageLoader, useLandscapePosters, expandFocusedPoster) {
        snapshotFlow { activeRowKey.value?.let { key -> latestRows.value.list.indexOfFirst { it.key == key } } ?: 0 }
            .distinctUntilChanged()
            .collect(
                PrefetchFlowCollector(
                    IMAGE_PREFETCH_AHEAD_ROWS,
                    latestRows,
                    IMAGE_PREFETCH_ITEMS_PER_ROW,
                    useLandscapePosters,
                    continueWatchingPosterWidth / (0.84f * 1.08f),
                    continueWatchingPosterHeight / (0.84f * 1.08f),
                    landscapeCardWidth,
                    landscapeCardHeight,
                    expandFocusedPoster,
                    density,
                    imageLoader,
                    context,
                )
            )
    }

    // The handler is remembered on the state objects, not on their values, so a selection change
    // doesn't replace it. It reads the folder nonce through a derived state.
    val selectionHandler = remember(focusedCatalogSelection, folderTrailerNonce) {
        StableCatalogSelectionFocusHandler(
            focusedCatalogSelection,
            { selection -> onFocusedCatalogSelectionChanged(selection) },
            onFolderTrailerNonceChanged,
            derivedStateOf { folderTrailerNonce.intValue },
        )
    }
    // The handler is wrapped once for each callback, so every card receives the same instance.
    val continueWatchingOptions = remember(onContinueWatchingLongPress) {
        StableContinueWatchingOptionsHandler(onContinueWatchingLongPress)
    }
    // The derived state tracks only the inner map. Readers are notified only when that map is no
    // longer equal to the previous one.
    val enrichedPreviewMap = remember(enrichedPreviews) { derivedStateOf { enrichedPreviews.value.map } }
    val latestRowItemFocused = rememberUpdatedState(onRowItemFocused)
    val latestLoadMore = rememberUpdatedState(onLoadMoreCatalog)
    // This lambda is created once, with no keys. The row focus and load-more callbacks are reached
    // through updated-state holders, so they stay current.
    val onItemFocusedInRow: (HeroCarouselRow, Int, Boolean) -> Unit = remember {
        { row, index, isContinueWatching ->
            val now = SystemClock.uptimeMillis()
            val sameRow = activeRowKey.value == row.key
            // Two focus changes in the same row within 450 ms count as rapid. For example, a move
            // at 1000 ms and then at 1300 ms reports an interval of 450. The timestamp is stored
            // only for moves within a row, so entering a new row leaves it unchanged.
            if (sameRow && now - lastHorizontalNavTimeMs.longValue < HORIZONTAL_NAV_INTERVAL_MS) {
                onHorizontalNavIntervalChanged(HORIZONTAL_NAV_INTERVAL_MS)
            }
            if (sameRow) onHorizontalNavTimeChanged(now)
            // The row's focused index is stored before the active row and index are reported. The
            // index is what ModernRowSection later reads to place a returning row.
            focusedItemIndexByRow[row.key] = index
            if (!sameRow) onActiveRowKeyChanged(row.key)
            onActiveItemIndexChanged(index)
            // Continue watching cards report their selection here. Catalog cards report theirs
            // through selectionHandler.
            if (isContinueWatching) {
                onContinueWatchingIndexChanged(index)
                val item = row.items.getOrNull(index)
                if (item != null) onFocusedCatalogSelectionChanged(FocusedCatalogSelection(item.key, item.payload))
            }
            // The tail covers the last five indexes. In a 20-item row, that is index 15 to 19. In
            // a row of 5 or fewer items, every index is in the tail.
            val inTail = index >= row.items.size - LOAD_MORE_TAIL_WINDOW
            latestRowItemFocused.value(row.catalogId ?: row.key, index, inTail)
            // The stored total allows one request for each row size. At 20 items, the first tail
            // focus stores 20 and asks for more, and later tail focuses are skipped. Once the row
            // grows to 40, index 35 can ask again.
            if (inTail && row.hasMore && !row.isLoading &&
                loadMoreRequestedTotals[row.key] != row.items.size
            ) {
                val catalogId = row.catalogId
                val addonId = row.addonId
                val type = row.apiType
                // If the row lacks its catalog id, addon id or api type, nothing is stored and no
                // page is requested.
                if (catalogId != null && addonId != null && type != null) {
                    loadMoreRequestedTotals[row.key] = row.items.size
                    latestLoadMore.value(catalogId, addonId, type)
                }
            }
        }
    }
    // One shimmer offset state is shared by the placeholder cards of every row.
    val placeholderShimmerOffset = remember { mutableStateOf(0f) }

    // Within the column, the provided spec decides how a row that takes focus is scrolled into
    // view.
    CompositionLocalProvider(LocalBringIntoViewSpec provides verticalRowBringIntoViewSpec) {
        // The alpha is read inside graphicsLayer, so a trailer fade is applied at draw time.
        // onPreviewKeyEvent lets the key handler see keys before the focused card does.
        LazyColumn(
            state = verticalRowListState,
            modifier = modifier
                .fillMaxWidth()
                .height(rowsSectionHeight)
                .graphicsLayer { alpha = trailerContentAlpha() }
                .onPreviewKeyEvent(keyHandler)
                .focusRequester(contentFocusRequester)
                .focusGroup(),
            contentPadding = PaddingValues(top = topPadding, bottom = SysalinTheme.spacing.xl),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
        ) {
            // Rows are keyed by row.key, so each row's remembered state follows it when rows move
            // or are inserted.
            itemsIndexed(carouselRows.list, key = { _, row -> row.key }) { rowIndex, row ->
                ModernRowSection(
                    row = row,
                    rowIndex = rowIndex,
                    verticalRowListState = verticalRowListState,
                    focusedItemIndexByRow = focusedItemIndexByRow,
                    rowListStates = rowListStates,
                    rowFocusRequesters = rowFocusRequesters,
                    activeRowKey = activeRowKey,
                    onHorizontalRowScrollingChanged = onHorizontalRowScrollingChanged,
                    pendingRowFocusKey = pendingRowFocusKey,
                    pendingRowFocusIndex = pendingRowFocusIndex,
                    pendingRowFocusNonce = pendingRowFocusNonce,
                    clearPendingRowFocus = clearPendingRowFocus,
                    itemContentFactory = { itemFocusRequesters, rowScrolling, isActiveRow, rowFocusedIndex, expansionScrollActive ->
                        ModernRowSectionItemContent(
                            items = row.items.list,
                            itemFocusRequesters = itemFocusRequesters,
                            row = row,
                            continueWatchingCardWidth = continueWatchingCardWidth.value,
                            continueWatchingCardHeight = continueWatchingCardHeight.value,
                            blurUnwatchedEpisodes = blurUnwatchedEpisodes,
                            useEpisodeThumbnails = useEpisodeThumbnails,
                            continueWatchingCardStyle = continueWatchingCardStyle,
                            continueWatchingCornerRadius = continueWatchingCornerRadius.value,
                            onContinueWatchingClick = onContinueWatchingClick,
                            onContinueWatchingOptions = continueWatchingOptions,
                            effectiveExpandEnabled = expandFocusedPoster,
                            isRowScrollingState = rowScrolling,
                            expandedCatalogFocusKey = expandedCatalogFocusKey,
                            onRowItemFocused = onItemFocusedInRow,
                            pendingRowFocusKey = pendingRowFocusKey,
                            pendingRowFocusIndex = pendingRowFocusIndex,
                            onPendingRowFocusCleared = clearPendingRowFocus,
                            isActiveRow = isActiveRow,
                            rowFocusedIndex = rowFocusedIndex,
                            onCatalogItemLongPress = onCatalogItemLongPress,
                            isExpansionScrollActive = expansionScrollActive,
                            onPreloadAdjacentItem = { it?.let(onPreloadAdjacentItem) },
                            useLandscapePosters = useLandscapePosters,
                            alwaysShowLandscapeClearlogo = alwaysShowLandscapeClearlogo,
                            showLabels = posterLabelsEnabled,
                            placeholderShimmerOffsetState = placeholderShimmerOffset,
                            posterCardCornerRadius = posterCornerRadius.value,
                            portraitCatalogCardWidth = (continueWatchingPosterWidth / (0.84f * 1.08f)).value,
                            portraitCatalogCardHeight = (continueWatchingPosterHeight / (0.84f * 1.08f)).value,
                            landscapeCatalogCardWidth = landscapeCardWidth.value,
                            landscapeCatalogCardHeight = landscapeCardHeight.value,
                            focusedPosterBackdropTrailerMuted = focusedPosterBackdropTrailerMuted,
                            effectiveAutoplayEnabled = focusedPosterTrailerEnabled,
                            trailerPlaybackTarget = trailerPlaybackTarget,
                            expandedTrailerPreviewUrl = focusedTrailerVideoUrl,
                            expandedTrailerPreviewAudioUrl = focusedTrailerAudioUrl,
                            isCatalogItemWatched = isCatalogItemWatched,
                            onItemFocus = onItemFocus,
                            onCatalogSelectionFocused = selectionHandler,
                            onNavigateToDetail = onNavigateToDetail,
                            onNavigateToFolderDetail = onNavigateToFolderDetail,
                            onBackdropInteraction = { bumpCatalogTrailerNonce() },
                            onExpandedCatalogFocusKeyChange = { onExpandedCatalogFocusKeyChanged(it) },
                            enrichedPreviews = enrichedPreviewMap,
                        )
                    },
                )
            }
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun ModernRowSection(
    row: HeroCarouselRow,
    rowIndex: Int,
    verticalRowListState: LazyListState,
    focusedItemIndexByRow: SnapshotStateMap<String, Int>,
    rowListStates: SnapshotStateMap<String, LazyListState>,
    rowFocusRequesters: MutableMap<String, FocusRequester>,
    activeRowKey: State<String?>,
    onHorizontalRowScrollingChanged: (Boolean) -> Unit,
    pendingRowFocusKey: State<String?>,
    pendingRowFocusIndex: State<Int?>,
    pendingRowFocusNonce: MutableIntState,
    clearPendingRowFocus: () -> Unit,
    itemContentFactory: (
        MutableMap<Int, FocusRequester>,
        State<Boolean>,
        () -> Boolean,
        State<Int>,
        MutableState<Boolean>,
    ) -> ModernRowSectionItemContent,
) {
    // A returning row starts scrolled to one item before its remembered focus. For example, a
    // stored index of 4 gives a first visible item of 3, and a stored 0 or none gives 0.
    val initialIndex = remember(row.key) { ((focusedItemIndexByRow[row.key] ?: 0) - 1).coerceAtLeast(0) }
    // A row that comes back into view keeps the scroll it had.
    val rowState = remember(row.key) { rowListStates[row.key] ?: LazyListState(firstVisibleItemIndex = initialIndex) }
    // The state is written into the shared map. Disposal leaves the entry in place, so the
    // remember above finds it when the row is composed again.
    DisposableEffect(row.key, rowState) {
        rowListStates[row.key] = rowState
        onDispose { }
    }
    // The card requesters are kept by item index and remembered per row key.
    val itemFocusRequesters = remember(row.key) { mutableMapOf<Int, FocusRequester>() }
    // The row's start: a scroll to the start focuses its first item.
    rowFocusRequesters[row.key] = itemFocusRequesters.getOrPut(0) { FocusRequester() }
    val rowScrolling = remember(rowState) { derivedStateOf { rowState.isScrollInProgress } }
    // The row's scroll flag is forwarded to the caller, including its first value when the row is
    // composed.
    LaunchedEffect(rowState) {
        snapshotFlow { rowState.isScrollInProgress }.collect { onHorizontalRowScrollingChanged(it) }
    }
    // ActiveRowCheck is rebuilt when the row value changes, not only its key.
    val isActiveRow = remember(row, activeRowKey) { ActiveRowCheck(row, activeRowKey) }
    // The focused index falls back to 0 for a row with no stored entry.
    val rowFocusedIndex = remember(row.key) { derivedStateOf { focusedItemIndexByRow[row.key] ?: 0 } }
    val expansionScrollActive = remember { mutableStateOf(false) }
    // The item content is built once per row, requester map and factory. It receives the row's
    // scroll flag, active check, focused index and expansion scroll flag.
    val itemContent = remember(row, itemFocusRequesters, itemContentFactory) {
        itemContentFactory(itemFocusRequesters, rowScrolling, isActiveRow, rowFocusedIndex, expansionScrollActive)
    }

    // A pending request for this row scrolls the list to it, then the row to the item, and
    // focuses the item.
    LaunchedEffect(pendingRowFocusNonce.intValue, row.key) {
        // Each nonce bump reruns this effect in every composed row, and all rows but the requested
        // one return at once.
        if (pendingRowFocusKey.value != row.key) return@LaunchedEffect
        // The index is clamped to the row. For example, 12 in an 8-item row becomes 7, and an
        // empty row or a null index gives 0.
        val index = (pendingRowFocusIndex.value ?: 0).coerceIn(0, (row.items.size - 1).coerceAtLeast(0))
        // The list is scrolled to the row first and the row to the item second, each only when its
        // target isn't visible yet, so the card is composed before focus is asked of it.
        if (verticalRowListState.layoutInfo.visibleItemsInfo.none { it.index == rowIndex }) {
            verticalRowListState.scrollToItem(rowIndex)
        }
        if (rowState.layoutInfo.visibleItemsInfo.none { it.index == index }) {
            rowState.scrollToItem(index)
        }
        val requester = itemFocusRequesters.getOrPut(index) { FocusRequester() }
        requestFocusWithFrameRetries(requester)
        // The request is cleared only if it still names this row and index. A newer request that
        // arrived in the meantime is left for its own run.
        if (pendingRowFocusKey.value == row.key && pendingRowFocusIndex.value == index) clearPendingRowFocus()
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        // The continue watching and upcoming rows take their titles from string resources, and
        // every other row uses its own title. A blank title draws no text.
        val title = when (row.key) {
            CONTINUE_WATCHING_ROW_KEY -> stringResource(R.string.continue_watching)
            UPCOMING_ROW_KEY -> stringResource(R.string.upcoming_episodes)
            else -> row.title
        }
        if (title.isNotBlank()) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = SysalinTheme.colors.textPrimary,
                modifier = Modifier.padding(start = 52.dp, bottom = SysalinTheme.spacing.sm),
            )
        }
        // The row's 52 dp side padding matches the title's 52 dp start padding, so the first card
        // lines up under the title.
        LazyRow(
            state = rowState,
            modifier = Modifier
                .fillMaxWidth()
                // The row's last focused card, else the nearest one. No card's requester as a
                // fallback: it is taken while composing, and entering the row between a card's
                // leaving and its successor's coming (placeholders replaced) found it detached.
                .focusRestorer()
                .focusGroup(),
            contentPadding = PaddingValues(horizontal = 52.dp),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
        ) {
            // Cards are keyed by item key, so replacing placeholders or appending a page keeps
            // each card's state with its item.
            items(
                count = row.items.size,
                key = { index -> row.items[index].key },
            ) { index -> itemContent(this, index) }
        }
    }
}
