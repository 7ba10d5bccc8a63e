/*
 * Renders one entry of a home-screen row inside a lazy list, with all per-row settings and
 * callbacks fixed at construction and only the item index supplied per call. For each index it
 * reads the item, reuses or creates that position's FocusRequester in the shared map, and builds a
 * focus callback plus a derived flag saying whether this entry is the row's focus target. It then
 * branches on the payload type: continue-watching payloads go to the continue-watching card, while
 * catalog and collection-folder payloads go to the catalog card. The catalog card also gets
 * neighbour preloading, long-press handling and a backdrop-expansion check. Pending-focus state is
 * shared with the caller, read here and cleared through a callback once the requested item gains
 * focus.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties

import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.MetaPreview

import kotlin.NoWhenBranchMatchedException
import kotlin.collections.getOrNull
import kotlin.text.startsWith

/**
 * The State parameters are stored as holders rather than plain values, so the lambdas and derived
 * state built in invoke read the current value whenever they run, not the value seen at
 * construction.
 */
internal class ModernRowSectionItemContent(
    private val items: List<ModernCarouselItem>,
    private val itemFocusRequesters: MutableMap<Int, FocusRequester>,
    private val row: HeroCarouselRow,
    private val continueWatchingCardWidth: Float,
    private val continueWatchingCardHeight: Float,
    private val blurUnwatchedEpisodes: Boolean,
    private val useEpisodeThumbnails: Boolean,
    private val continueWatchingCardStyle: ContinueWatchingCardStyle,
    private val continueWatchingCornerRadius: Float,
    private val onContinueWatchingClick: (ContinueWatchingItem) -> Unit,
    private val onContinueWatchingOptions: (ContinueWatchingItem) -> Unit,
    private val effectiveExpandEnabled: Boolean,
    private val isRowScrollingState: State<Boolean>,
    private val expandedCatalogFocusKey: State<String?>,
    private val onRowItemFocused: (HeroCarouselRow, Int, Boolean) -> Unit,
    private val pendingRowFocusKey: State<String?>,
    private val pendingRowFocusIndex: State<Int?>,
    private val onPendingRowFocusCleared: () -> Unit,
    private val isActiveRow: () -> Boolean,
    private val rowFocusedIndex: State<Int>,
    private val onCatalogItemLongPress: (MetaPreview, String) -> Unit,
    private val isExpansionScrollActive: MutableState<Boolean>,
    private val onPreloadAdjacentItem: (MetaPreview?) -> Unit,
    private val useLandscapePosters: Boolean,
    private val alwaysShowLandscapeClearlogo: Boolean,
    private val showLabels: Boolean,
    private val placeholderShimmerOffsetState: State<Float>,
    private val posterCardCornerRadius: Float,
    private val portraitCatalogCardWidth: Float,
    private val portraitCatalogCardHeight: Float,
    private val landscapeCatalogCardWidth: Float,
    private val landscapeCatalogCardHeight: Float,
    private val focusedPosterBackdropTrailerMuted: Boolean,
    private val effectiveAutoplayEnabled: Boolean,
    private val trailerPlaybackTarget: FocusedPosterTrailerPlaybackTarget,
    private val expandedTrailerPreviewUrl: () -> String?,
    private val expandedTrailerPreviewAudioUrl: () -> String?,
    private val isCatalogItemWatched: (MetaPreview) -> Boolean,
    private val onItemFocus: (MetaPreview) -> Unit,
    private val onCatalogSelectionFocused: (FocusedCatalogSelection) -> Unit,
    private val onNavigateToDetail: (String, String, String) -> Unit,
    private val onNavigateToFolderDetail: (String, String) -> Unit,
    private val onBackdropInteraction: (MetaPreview) -> Unit,
    private val onExpandedCatalogFocusKeyChange: (String) -> Unit,
    private val enrichedPreviews: State<Map<String, MetaPreview>>,
) {
    // Precondition: index must be inside items, otherwise items[index] throws
    // IndexOutOfBoundsException.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // getOrPut keeps one FocusRequester per position in the shared map, so recomposition
        // reuses it and any other code holding the map can request focus by index; it is tied to
        // the index, not to the item at that index.
        val focusRequester = itemFocusRequesters.getOrPut(index) { FocusRequester() }
        val rememberedRow = row
        // Both the continue-watching and upcoming rows report true here; this flag only goes to
        // onRowItemFocused, because the card type is chosen from the payload below.
        val isContinueWatching = rememberedRow.key == CONTINUE_WATCHING_ROW_KEY ||
            rememberedRow.key == UPCOMING_ROW_KEY
        // Remembered on row key, index and flag so the callback instance stays stable across
        // recompositions; the pending values are read when it is invoked, not when it is built.
        val itemOnFocused = remember(rememberedRow.key, index, isContinueWatching) {
            {
                onRowItemFocused(rememberedRow, index, isContinueWatching)
                // A pending request is cleared only when this exact entry takes focus: with
                // pending key equal to this row's key and pending index 3, focusing entry 3 clears
                // it, while focusing entry 2 leaves it pending.
                if (pendingRowFocusKey.value == rememberedRow.key && pendingRowFocusIndex.value == index) {
                    onPendingRowFocusCleared()
                }
            }
        }
        // A pending focus request overrides the row's own focus index: while a key is pending,
        // only the entry matching both key and index is the target, even in the active row. With
        // nothing pending, the active row with rowFocusedIndex 4 marks only entry 4.
        val isTargetItem by remember(rememberedRow.key, index) {
            derivedStateOf {
                val pendingKey = pendingRowFocusKey.value
                if (pendingKey != null) {
                    pendingKey == rememberedRow.key && pendingRowFocusIndex.value == index
                } else {
                    isActiveRow() && rowFocusedIndex.value == index
                }
            }
        }
        when (val payload = item.payload) {
            is ModernPayload.ContinueWatching -> {
                ModernContinueWatchingRowItem(
                    payload = payload,
                    focusRequester = focusRequester,
                    isFocused = isTargetItem,
                    continueWatchingCardWidth = continueWatchingCardWidth,
                    continueWatchingCardHeight = continueWatchingCardHeight,
                    blurUnwatchedEpisodes = blurUnwatchedEpisodes,
                    useEpisodeThumbnails = useEpisodeThumbnails,
                    continueWatchingCardStyle = continueWatchingCardStyle,
                    continueWatchingCornerRadius = continueWatchingCornerRadius,
                    onItemFocused = itemOnFocused,
                    onContinueWatchingClick = onContinueWatchingClick,
                    onContinueWatchingOptions = onContinueWatchingOptions,
                )
            }

            is ModernPayload.Catalog, is ModernPayload.CollectionFolder -> {
                // Neighbours come from the row's own item list; getOrNull yields null past either
                // end, so entry 0 has no previous and the last entry has no next.
                val nextPreview = rememberedRow.items.list.getOrNull(index + 1)?.metaPreview
                val previousPreview = rememberedRow.items.list.getOrNull(index - 1)?.metaPreview
                val metaPreview = item.metaPreview
                // Only catalog payloads can be placeholders, and they are recognised by the id
                // prefix alone.
                val isPlaceholder = payload is ModernPayload.Catalog &&
                    payload.itemId.startsWith("__placeholder_")
                // Long press is wired only for catalog entries that have a preview; every other
                // entry gets a remembered no-op, so the card receives a non-null callback either
                // way.
                val onLongPress: () -> Unit = if (payload is ModernPayload.Catalog && metaPreview != null) {
                    val addonBaseUrl = payload.addonBaseUrl
                    remember(metaPreview, addonBaseUrl) {
                        { onCatalogItemLongPress(metaPreview, payload.addonBaseUrl) }
                    }
                } else {
                    remember { {} }
                }
                // The else branch cannot be reached, because this branch of the outer when only
                // admits these two payload types.
                val focusKey = when (payload) {
                    is ModernPayload.Catalog -> payload.focusKey
                    is ModernPayload.CollectionFolder -> payload.focusKey
                    else -> throw NoWhenBranchMatchedException()
                }
                // Expansion holds only when expansion is enabled, the row is not scrolling, no
                // expansion scroll is running and the expanded key equals this entry's key.
                // isExpansionScrollActive is left out of the remember keys but is still read live
                // through its holder.
                val isBackdropExpandedLambda = remember(
                    effectiveExpandEnabled,
                    isRowScrollingState,
                    expandedCatalogFocusKey,
                    focusKey,
                ) {
                    {
                        effectiveExpandEnabled &&
                            !isRowScrollingState.value &&
                            !isExpansionScrollActive.value &&
                            expandedCatalogFocusKey.value == focusKey
                    }
                }
                // Placeholders after the first one must not take focus.
                val itemModifier = if (isPlaceholder && index > 0) {
                    // With entries 0 to 2 all placeholders, only entry 0 can take focus; a
                    // placeholder at index 0 stays focusable.
                    Modifier.focusProperties { canFocus = false }
                } else {
                    Modifier
                }
                // The Box carries the focus modifier, because the card call below is given no
                // modifier.
                Box(modifier = itemModifier) {
                    // When invoked, it asks to preload the next preview and then the previous one,
                    // skipping whichever is null.
                    val preloadAdjacentItems = remember(nextPreview, previousPreview, onPreloadAdjacentItem) {
                        {
                            nextPreview?.let { onPreloadAdjacentItem(it) }
                            previousPreview?.let { onPreloadAdjacentItem(it) }
                        }
                    }
                    // It gets the same focus callback and target flag as the continue-watching
                    // card, so focus tracking and pending-focus clearing work the same way for
                    // every payload type.
                    ModernCatalogRowItem(
                        item = item,
                        payload = payload,
                        focusRequester = focusRequester,
                        isFocused = isTargetItem,
                        useLandscapePosters = useLandscapePosters,
                        alwaysShowLandscapeClearlogo = alwaysShowLandscapeClearlogo,
                        showLabels = showLabels,
                        placeholderShimmerOffsetState = placeholderShimmerOffsetState,
                        posterCardCornerRadius = posterCardCornerRadius,
                        portraitCatalogCardWidth = portraitCatalogCardWidth,
                        portraitCatalogCardHeight = portraitCatalogCardHeight,
                        landscapeCatalogCardWidth = landscapeCatalogCardWidth,
                        landscapeCatalogCardHeight = landscapeCatalogCardHeight,
                        focusedPosterBackdropTrailerMuted = focusedPosterBackdropTrailerMuted,
                        effectiveExpandEnabled = effectiveExpandEnabled,
                        effectiveAutoplayEnabled = effectiveAutoplayEnabled,
                        trailerPlaybackTarget = trailerPlaybackTarget,
                        isBackdropExpanded = isBackdropExpandedLambda,
                        expandedTrailerPreviewUrl = expandedTrailerPreviewUrl,
                        expandedTrailerPreviewAudioUrl = expandedTrailerPreviewAudioUrl,
                        isCatalogItemWatched = isCatalogItemWatched,
                        onItemFocused = itemOnFocused,
                        onItemFocus = onItemFocus,
                        onPreloadAdjacentItems = preloadAdjacentItems,
                        onCatalogSelectionFocused = onCatalogSelectionFocused,
                        onNavigateToDetail = onNavigateToDetail,
                        onNavigateToFolderDetail = onNavigateToFolderDetail,
                        onLongPress = onLongPress,
                        onBackdropInteraction = onBackdropInteraction,
                        onExpandedCatalogFocusKeyChange = onExpandedCatalogFocusKeyChange,
                        enrichedPreviews = enrichedPreviews,
                    )
                }
            }
        }
    }
}
