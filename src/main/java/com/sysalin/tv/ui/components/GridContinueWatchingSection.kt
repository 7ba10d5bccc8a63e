/*
 * Draws a titled horizontal row of continue-watching cards, picks the card layout from cardStyle,
 * and keeps D-pad focus on a sensible card as the list changes. Focus is held by index. Each card
 * that gains focus writes lastFocusedIndex. The caller can move focus through focusedItemIndex.
 * The options dialog sets pendingFocusIndex before an item is removed or marked watched, so focus
 * lands on a neighbouring card afterwards. A long press stores the card in selectedItem, which
 * opens the dialog, and every dialog action except dismiss calls its callback and then clears
 * selectedItem.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import com.sysalin.tv.ui.screens.home.continueWatchingItemKey
import com.sysalin.tv.ui.theme.SysalinTheme
import java.util.Locale

/**
 * The default listState starts one card before lastFocusedIndex, so the restored card is not at
 * the row's leading edge: a value of 5 gives first visible index 4, and -1 gives 0. onDetailsClick
 * falls back to onItemClick, and focusRequesters is looked up by list index, not by item key.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GridContinueWatchingSection(
    items: List<ContinueWatchingItem>,
    onItemClick: (ContinueWatchingItem) -> Unit,
    onDetailsClick: (ContinueWatchingItem) -> Unit = onItemClick,
    onRemoveItem: (ContinueWatchingItem) -> Unit,
    onStartFromBeginning: (ContinueWatchingItem) -> Unit = {},
    showManualPlayOption: Boolean = false,
    onPlayManually: (ContinueWatchingItem) -> Unit = {},
    onMarkWatched: (ContinueWatchingItem) -> Unit = {},
    modifier: Modifier = Modifier,
    title: String? = null,
    fullWidth: Dp = Dp.Unspecified,
    focusedItemIndex: Int = -1,
    lastFocusedIndex: MutableIntState = remember { mutableIntStateOf(-1) },
    focusRequesters: Map<Int, FocusRequester> = remember { mutableMapOf() },
    listState: LazyListState = rememberLazyListState(initialFirstVisibleItemIndex = maxOf(lastFocusedIndex.intValue - 1, 0)),
    onItemFocused: (Int) -> Unit = {},
    rowFocusRequester: FocusRequester = remember { FocusRequester() },
    blurUnwatchedEpisodes: Boolean = false,
    useEpisodeThumbnails: Boolean = true,
    cardStyle: ContinueWatchingCardStyle = ContinueWatchingCardStyle.CARD,
    cornerRadius: Dp = SysalinTheme.radii.md,
    posterCardWidth: Dp? = null,
    posterCardHeight: Dp? = null
) {
    // An empty list draws nothing, not even the header, and the dialog and both focus effects are
    // skipped.
    if (items.isEmpty()) return
    var selectedItem by remember { mutableStateOf<ContinueWatchingItem?>(null) }

    // Index whose requester last took focus from either effect. It lets the caller-driven effect
    // skip an index that already got focus, including one focused after a removal.
    val lastRequestedFocusIndex = remember { mutableIntStateOf(-1) }
    var pendingFocusIndex by remember { mutableStateOf<Int?>(null) }
    // List size recorded when a removal starts; the pending-focus effect waits until items.size
    // differs from it, and -1 turns that wait off.
    val pendingFocusSourceSize = remember { mutableIntStateOf(-1) }

    // Keyed only on focusedItemIndex, so items is read as it was at launch. An out-of-range index
    // resets tracking so a later request for the same index runs again.
    LaunchedEffect(focusedItemIndex) {
        if (focusedItemIndex < 0 || focusedItemIndex >= items.size) {
            lastRequestedFocusIndex.intValue = -1
            return@LaunchedEffect
        }

        // Skip if focus was already requested for this index.
        if (lastRequestedFocusIndex.intValue == focusedItemIndex) return@LaunchedEffect

        // Retry for a few frames until the requester is attached and accepts focus.
        repeat(3) {
            // Waits one frame before each try so newly composed cards can attach their requesters.
            // After three failures it gives up silently and leaves lastRequestedFocusIndex
            // unchanged.
            withFrameNanos { }
            val requester = focusRequesters[focusedItemIndex]
            // requestFocus throws when the requester is not attached to a node; success here only
            // means no exception was thrown.
            if (requester != null && runCatching { requester.requestFocus() }.isSuccess) {
                lastRequestedFocusIndex.intValue = focusedItemIndex
                return@LaunchedEffect
            }
        }
    }

    Column(modifier = modifier) {
        Box(
            modifier = Modifier
                .then(Modifier.fillMaxWidth())
                .padding(
                    top = SysalinTheme.spacing.xl,
                    bottom = SysalinTheme.spacing.md
                )
        ) {
            Column {
                Text(
                    text = title ?: stringResource(R.string.continue_watching),
                    style = MaterialTheme.typography.headlineMedium,
                    color = SysalinTheme.colors.textPrimary
                )
            }
        }

        // A set fullWidth lets the row take that exact width even beyond the parent's constraints.
        val rowBaseModifier = if (fullWidth != Dp.Unspecified) {
            Modifier.requiredWidth(fullWidth)
        } else {
            Modifier.fillMaxWidth()
        }

        LazyRow(
            modifier = rowBaseModifier
                .focusRequester(rowFocusRequester)
                .focusRestorer {
                    // Prefer the last-focused card if it is visible, otherwise the visible
                    // card closest to it; fall back to the default requester.
                    val visibleIndices = listState.layoutInfo.visibleItemsInfo
                        .map { it.index }
                        .filter { it in items.indices }
                    val preferred = lastFocusedIndex.intValue
                    val target = if (preferred in visibleIndices) {
                        preferred
                    } else {
                        visibleIndices.minByOrNull { kotlin.math.abs(it - preferred) }
                    }
                    target?.let { focusRequesters[it] } ?: FocusRequester.Default
                }
                .focusGroup(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 36.dp, vertical = SysalinTheme.spacing.none),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
        ) {
            // Keys keep each card's state tied to its item across removals, but focusRequesters
            // and lastFocusedIndex are by position, so after a removal an index refers to
            // whichever card slid into that slot.
            itemsIndexed(
                items = items,
                key = { _, item -> item.continueWatchingItemKey() }
            ) { index, item ->
                val mediaType = remember(item.contentType()) {
                    item.contentType().lowercase(Locale.ROOT)
                }

                Box(
                    modifier = Modifier
                        .focusRequester(focusRequesters[index] ?: FocusRequester())
                        .onFocusChanged {
                            // This shared index feeds the focus restorer and the dialog's choice
                            // of where focus goes next.
                            if (it.isFocused) {
                                lastFocusedIndex.intValue = index
                                onItemFocused(index)
                            }
                        }
                ) {
                    when (cardStyle) {
                        // CARD and WIDE render the same composable with the same arguments.
                        ContinueWatchingCardStyle.CARD, ContinueWatchingCardStyle.WIDE -> {
                            ContinueWatchingCard(
                                item = item,
                                titleText = item.headerTitle,
                                episodeText = item.episodeDescription,
                                progress = item.progressFraction,
                                remainingTime = item.remainingTimeText,
                                imageUrl = item.imageUrl,
                                yearText = item.headerSubtitle,
                                logoImageUrl = item.logoUrl,
                                isMovie = mediaType == "movie",
                                blurUnwatchedEpisodes = blurUnwatchedEpisodes,
                                useEpisodeThumbnails = useEpisodeThumbnails,
                                onClick = { onItemClick(item) },
                                onLongPress = { selectedItem = item },
                                onDetailsClick = null,
                            )
                        }
                        ContinueWatchingCardStyle.POSTER -> {
                            val posterW = posterCardWidth ?: 130.dp
                            // With no sizes given, the poster is 130dp wide and 195dp tall (1.5
                            // times the width).
                            val posterH = posterCardHeight ?: (posterW * 1.5f)
                            PosterContinueWatchingCard(
                                item = item,
                                posterUrl = item.imageUrl.orEmpty(),
                                logoUrl = item.logoUrl,
                                title = item.headerTitle,
                                progress = item.progressFraction,
                                isMovie = mediaType == "movie",
                                blurEnabled = blurUnwatchedEpisodes,
                                cornerRadius = cornerRadius,
                                showProgress = true,
                                onClick = { onItemClick(item) },
                                onLongPress = { selectedItem = item },
                                onDetailsClick = null,
                                posterWidth = posterW,
                                posterHeight = posterH,
                            )
                        }
                    }
                }
            }
        }
    }

    // Each action captures the list as it is when the dialog composes.
    selectedItem?.let { item ->
        ContinueWatchingOptionsDialog(
            item = item,
            onDismiss = { selectedItem = null },
            onRemove = {
                pendingFocusSourceSize.intValue = items.size
                pendingFocusIndex = if (items.size <= 1) null
                else minOf(lastFocusedIndex.intValue, items.size - 2)
                onRemoveItem(item)
                selectedItem = null
            },
            onDetails = {
                onDetailsClick(item)
                selectedItem = null
            },
            onStartFromBeginning = {
                onStartFromBeginning(item)
                selectedItem = null
            },
            showManualPlayOption = showManualPlayOption,
            onPlayManually = {
                onPlayManually(item)
                selectedItem = null
            },
            onMarkWatched = {
                pendingFocusSourceSize.intValue = -1
                pendingFocusIndex = if (items.size <= 1) null
                else minOf(lastFocusedIndex.intValue, items.size - 1)
                onMarkWatched(item)
                selectedItem = null
            }
        )
    }

    // Reruns when the size or the pending index changes. While the size still matches the recorded
    // one it returns without clearing pendingFocusIndex, so the next size change tries again.
    LaunchedEffect(items.size, pendingFocusIndex) {
        val idx = pendingFocusIndex ?: return@LaunchedEffect
        if (idx < 0) return@LaunchedEffect
        if (items.size == pendingFocusSourceSize.intValue) return@LaunchedEffect
        // A missing requester drops the pending focus instead of waiting.
        val freq = focusRequesters[idx] ?: run { pendingFocusIndex = null; return@LaunchedEffect }
        for (attempt in 0 until 3) {
            withFrameNanos { }
            val requested = runCatching { freq.requestFocus() }
            if (requested.isSuccess) {
                // Recording the index stops the caller-driven effect from requesting the same card
                // again.
                lastRequestedFocusIndex.intValue = idx
                break
            }
        }
        // Cleared whether or not any try succeeded, so a failed restore is not retried.
        pendingFocusIndex = null
    }
}
