/*
 * Wires the home screen's focus, hero carousel and continue-watching state into Compose effects
 * and derived scene values. focusedPosterEffects and heroCarouselEffects start coroutines keyed on
 * focus keys, scroll state and settings, and hand the delayed work to helpers that write their
 * results back into the MutableState holders passed in. heroBackdropState works out a backdrop
 * URL, preview and pending flag, and heroSceneState turns that triple into a ModernHeroSceneState.
 * syncHeroSceneState copies a scene into the displayed state and records the last committed one.
 * The continue-watching functions call their callback and then clear the chosen item; the small
 * functions at the end each read or write one State value.
 */
@file:JvmName("ModernHomeContentKt")
@file:JvmMultifileClass

package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.LocalRecompositionHighlighterEnabled
import com.sysalin.tv.ui.util.StableList
import com.sysalin.tv.ui.util.StableMap
import com.sysalin.tv.ui.util.asStable
import com.sysalin.tv.ui.util.formatHeroRuntime
import com.sysalin.tv.ui.util.recompositionHighlighter
import java.util.Locale
import kotlin.jvm.functions.Function4

/**
 * Runs two independent LaunchedEffects. When any key of an effect changes, its running coroutine
 * is cancelled and a new one starts, so a delay that has not finished yet is dropped.
 */
@Composable
internal fun focusedPosterEffects(
    focusedSelection: MutableState<FocusedCatalogSelection?>,
    focusVersion: MutableIntState,
    enabled: Boolean,
    trailerTarget: FocusedPosterTrailerPlaybackTarget?,
    heroState: HomeUiState,
    listState: LazyListState,
    scrollSignal: State<Boolean>,
    lifecycleOwner: LifecycleOwner,
    trailerEnabled: Boolean,
    onTrailerRequest: (String, String, String, String) -> Unit,
    focusTriggerState: MutableState<String?>,
    trailerTriggerState: MutableState<String?>
) {
    // focusVersion is a key so that moving focus back to the same focusKey still starts the
    // activation again. The scroll keys restart it whenever scrolling starts or stops.
    LaunchedEffect(
        focusedSelection.value?.focusKey,
        focusVersion.intValue,
        enabled,
        trailerTarget,
        heroState.focusedPosterBackdropExpandDelaySeconds,
        listState.isScrollInProgress,
        scrollSignal.value
    ) {
        activateFocusedPosterAfterDelay(
            focusTriggerState,
            enabled,
            scrollSignal,
            listState,
            focusedSelection,
            heroState,
            lifecycleOwner
        )
    }
    // This effect has fewer keys than the first one. A change to trailerTarget, the delay setting
    // or scrollSignal does not restart a pending trailer request.
    LaunchedEffect(
        focusedSelection.value?.focusKey,
        trailerEnabled,
        listState.isScrollInProgress
    ) {
        requestTrailerPreviewAfterDelay(
            trailerEnabled,
            listState,
            focusedSelection,
            onTrailerRequest,
            trailerTriggerState
        )
    }
}

/**
 * Reads the three State values during composition, so this function recomposes when they change.
 * The three effects keep separate keys, so each one restarts on its own.
 */
@Composable
private fun heroCarouselEffects(
    heroRow: State<HeroCarouselRow?>,
    heroRowIndex: State<Int>,
    focusedHeroKey: State<String?>,
    focusHolder: FocusHolder,
    listState: LazyListState,
    currentVisibleHeroRow: MutableState<HeroCarouselRow?>,
    heroRowFirstFocusIds: SnapshotStateMap<String, Int>,
    lastRestoredHeroRowKey: MutableIntState,
    pendingCatalogRowKey: MutableState<String>,
    heroSceneSettledAt: MutableLongState,
    settledHeroSceneKeys: MutableState<String>,
    pendingHeroTitleKey: MutableState<Boolean>,
    lastHeroTitleCommitAt: MutableLongState,
    pendingHeroSubtitleKey: MutableState<HeroPreview?>
) {
    val row = heroRow.value
    val rowIndex = heroRowIndex.value
    val heroKey = focusedHeroKey.value
    // The item count is a key so that new items added to the same row key sync the active index
    // again.
    LaunchedEffect(row?.key, row?.items?.size) {
        syncActiveHeroItemIndex(row, heroRowFirstFocusIds, focusHolder, lastRestoredHeroRowKey)
    }
    LaunchedEffect(heroKey) {
        settleHeroFocus(
            heroKey,
            pendingCatalogRowKey,
            heroSceneSettledAt,
            settledHeroSceneKeys,
            pendingHeroTitleKey,
            lastHeroTitleCommitAt
        )
    }
    // rememberUpdatedState lets the heroFocusSettle coroutine read the latest row and index
    // without restarting when only those change. Its keys are just heroKey and listState.
    val currentRow = rememberUpdatedState(row)
    val currentRowIndex = rememberUpdatedState(rowIndex)
    LaunchedEffect(heroKey, listState) {
        heroFocusSettle(
            listState,
            heroKey,
            lastHeroTitleCommitAt,
            heroSceneSettledAt,
            pendingHeroSubtitleKey,
            currentRow,
            currentRowIndex
        )
    }
    // Runs on every recomposition of this function, so currentVisibleHeroRow always matches the
    // row read above, including null.
    currentVisibleHeroRow.value = row
}

// Resolves the hero backdrop URL, the preview to show and whether the preview is still pending.
// Enriched metadata replaces the carousel preview once loaded; the current row's first non-blank
// backdrop is the last fallback for the backdrop URL.
internal fun heroBackdropState(
    focusedHeroItem: State<ModernCarouselItem?>,
    heldHeroItemId: State<String?>,
    heroState: HomeUiState,
    settledEnrichmentIds: State<Set<String>>,
    currentHeroRowKey: MutableState<String?>,
    enrichedMetas: State<Map<String, MetaPreview>>,
    heroRowsByKey: StableMap<String, HeroCarouselRow>
): Triple<String?, HeroPreview?, Boolean> {
    val item = focusedHeroItem.value
    val itemId = item?.metaPreview?.id
    val heldId = heldHeroItemId.value
    // heldId must be non-null, so an item with no id is never held.
    val isHeld = heldId != null && heldId == itemId
    val enrichedMeta = itemId?.let { enrichedMetas.value[it] }
    // Text fields come from the enriched meta. Content type text, imageUrl and the frozen URLs
    // always come from the carousel preview, and year and runtime fall back to it. The rating is
    // formatted with a US locale, so 6.78 becomes "6.8" whatever the device locale. Only the first
    // three genres are kept.
    val enrichedPreview = enrichedMeta?.let { meta ->
        HeroPreview(
            meta.name,
            meta.logo,
            meta.description,
            item?.heroPreview?.contentTypeText,
            isSeriesType(meta.apiType),
            extractYearText(meta.type, meta.releaseInfo, meta.released) ?: item?.heroPreview?.yearText,
            formatHeroRuntime(meta.runtime) ?: item?.heroPreview?.runtimeText,
            imdbRatingText = meta.imdbRating?.let { String.format(Locale.US, "%.1f", it) },
            ageRating = meta.ageRating,
            status = meta.status,
            country = meta.country,
            language = meta.language?.uppercase(),
            genres = meta.genres.take(3).asStable(),
            poster = meta.poster,
            backdrop = meta.backdropUrl,
            imageUrl = item?.heroPreview?.imageUrl,
            mdbListRatings = meta.mdbListRatings,
            mdbListRatingOrder = meta.mdbListRatingOrder,
            frozenBackdropUrl = item?.heroPreview?.frozenBackdropUrl,
            frozenLogoUrl = item?.heroPreview?.frozenLogoUrl
        )
    }
    // A held item keeps its carousel preview even when enriched metadata exists for it.
    val preview = when {
        item == null -> null
        isHeld -> item.heroPreview
        else -> enrichedPreview ?: item.heroPreview
    }
    val enrichmentSettled = itemId != null && itemId in settledEnrichmentIds.value
    // Example: item "a" with enrichment enabled, no meta loaded and "a" not settled gives true.
    // Once "a" is in the settled set, the result becomes false even without a meta, and the
    // carousel preview is used.
    val isPending = item == null || isHeld ||
        (enrichedPreview == null && itemId != null && heroState.heroEnrichmentEnabled && !enrichmentSettled)
    // Gives null when there is no current row key or the key is not in heroRowsByKey.
    val rowBackdrop = currentHeroRowKey.value
        ?.let { heroRowsByKey.get(it) }
        ?.items
        ?.list
        ?.firstNotNullOfOrNull { rowItem -> rowItem.heroPreview.backdrop?.takeIf { it.isNotBlank() } }
    // Picks the first non-blank value in the order backdrop, imageUrl, poster, then the row
    // backdrop.
    val backdropUrl = firstNonBlank(preview?.backdrop, preview?.imageUrl, preview?.poster, rowBackdrop)
    return Triple(backdropUrl, preview, isPending)
}

/**
 * Unpacks the two triples into a ModernHeroSceneState. Only the preview is hidden while pending;
 * the backdrop URL is passed on either way.
 */
internal fun heroSceneState(
    heroBackdrop: State<Triple<String?, HeroPreview?, Boolean>>,
    pendingHeroKeys: State<Triple<String?, String?, String?>>,
    isHeroSubtitleLoading: State<Boolean>,
    isCarouselAutoScrollPaused: State<Boolean>,
    shouldReservePinnedSpace: Boolean,
    isHeroSceneSettled: MutableState<Boolean>
): ModernHeroSceneState {
    val (backdropUrl, preview, isPending) = heroBackdrop.value
    val (pendingTitleKey, pendingSubtitleKey, pendingHeroKey) = pendingHeroKeys.value
    // The arguments are positional, so their order must match the ModernHeroSceneState
    // constructor.
    return ModernHeroSceneState(
        backdropUrl,
        if (isPending) null else preview,
        isPending,
        isHeroSubtitleLoading.value,
        isHeroSceneSettled.value,
        pendingTitleKey,
        pendingSubtitleKey,
        pendingHeroKey,
        isCarouselAutoScrollPaused.value,
        shouldReservePinnedSpace
    )
}

/**
 * Copies the displayed scene, the scroll flag and the suppressed flag on every call. This happens
 * before the early return, so they stay current even while a commit is blocked.
 */
private fun syncHeroSceneState(
    displayedScene: MutableState<ModernHeroSceneState>,
    sourceScene: State<ModernHeroSceneState>,
    isScrolling: MutableState<Boolean>,
    listState: LazyListState,
    suppressed: MutableState<Boolean>,
    sourceSuppressed: State<Boolean>,
    lastPreview: MutableState<ModernHeroSceneState?>,
) {
    displayedScene.value = sourceScene.value
    isScrolling.value = listState.isScrollInProgress
    suppressed.value = sourceSuppressed.value
    val source = sourceScene.value
    // Only commit the scene while idle, and only when its preview or backdrop changed.
    if (
        listState.isScrollInProgress ||
        sourceSuppressed.value ||
        source.enrichmentActive
    ) {
        return
    }
    // Example: an unchanged preview with a new non-null backdrop still commits. A preview whose
    // title is null or blank never counts as a change.
    val hasPreview = source.preview?.title?.isNotBlank() == true &&
        lastPreview.value?.preview != source.preview
    val hasBackdrop = source.heroBackdrop != null &&
        lastPreview.value?.heroBackdrop != source.heroBackdrop
    if (hasPreview || hasBackdrop) {
        // Stores the whole source scene, so the next call compares against both its preview and
        // its backdrop.
        lastPreview.value = source
    }
}

/**
 * When enabled and pending is non-null, writes pending into focusedTitle. Otherwise clears
 * pendingTitle and leaves focusedTitle as it is.
 */
internal fun applyPendingTitle(
    enabled: State<Boolean>,
    pending: String?,
    pendingTitle: MutableState<String?>,
    focusedTitle: MutableState<String?>,
) {
    if (enabled.value && pending != null) {
        setPendingTitle(focusedTitle, pending)
    } else {
        pendingTitle.value = null
    }
}

internal fun playContinueWatchingItem(
    uiState: HomeUiState,
    focusedIndex: MutableIntState,
    sourceRowKey: MutableState<String?>,
    sourceFocusedIndex: MutableState<Int?>,
    focusRequestCounter: MutableIntState,
    onPlay: (
        contentId: String,
        season: Int?,
        episode: Int?,
        isNextUp: Boolean,
    ) -> Unit,
    item: ContinueWatchingItem,
    itemToPlay: MutableState<ContinueWatchingItem?>,
) {
    // With zero or one items, no restore target is recorded. Otherwise the focused index is
    // clamped to the range 0 to size-2. Example: with 5 items, index 4 becomes 3 and index -1
    // becomes 0.
    val targetListIndex = if (uiState.continueWatchingItems.size <= 1) {
        null
    } else {
        focusedIndex.intValue
            .coerceAtMost(uiState.continueWatchingItems.size - 2)
            .coerceAtLeast(0)
    }
    sourceRowKey.value = if (targetListIndex != null) "continue_watching" else null
    sourceFocusedIndex.value = targetListIndex
    // Increments the counter even when no target is set, so anything observing it sees a new
    // request on every play.
    focusRequestCounter.intValue += 1
    onPlay(
        item.contentId(),
        item.season(),
        item.episode(),
        item is ContinueWatchingItem.NextUp,
    )
    // Cleared only after onPlay returns, so the callback runs while the item is still set.
    itemToPlay.value = null
}

/**
 * Works like playContinueWatchingItem but records no focus-restore target; it passes an empty
 * string as heroBackdrop.
 */
internal fun openContinueWatchingItem(
    onOpen: (
        contentId: String,
        contentType: String,
        heroBackdrop: String,
    ) -> Unit,
    item: ContinueWatchingItem,
    itemToPlay: MutableState<ContinueWatchingItem?>,
) {
    onOpen(item.contentId(), item.contentType(), "")
    itemToPlay.value = null
}

/**
 * Passes the scene and player lambdas straight through, so their values are read inside
 * ModernHeroScene and not here. The highlighter modifier is added only when the composition local
 * enables it.
 */
@Composable
internal fun ModernHeroSection(
    heroSceneState: () -> ModernHeroSceneState,
    playerActive: () -> Boolean,
    videoWidthPx: Int,
    videoHeightPx: Int,
    modifier: Modifier,
    onTrailerEnded: () -> Unit,
    onFirstFrameRendered: () -> Unit,
) {
    val highlightEnabled = LocalRecompositionHighlighterEnabled.current
    val heroBackground = SysalinTheme.colors.background
    val heroModifier = modifier.then(
        if (highlightEnabled) Modifier.recompositionHighlighter() else Modifier,
    )
    ModernHeroScene(
        sceneState = heroSceneState,
        playerActive = playerActive,
        background = heroBackground,
        modifier = heroModifier,
        videoWidthPx = videoWidthPx,
        videoHeightPx = videoHeightPx,
        onTrailerEnded = onTrailerEnded,
        onFirstFrameRendered = onFirstFrameRendered,
    )
}

@Suppress("UNCHECKED_CAST")
@Composable
internal fun IsolatedReadScope(content: @Composable () -> Unit) {
    // Keeps state reads in content inside their own recomposition scope.
    content()
}

/**
 * Each reader returns the current value of one State. Calling it inside a composable or snapshot
 * observer registers that read with the caller's scope.
 */
@Suppress("UNCHECKED_CAST")
private fun readIntValue(state: State<Int>): Int = state.value

@Suppress("UNCHECKED_CAST")
private fun readIsScrolling(state: State<Boolean>): Boolean = state.value

@Suppress("UNCHECKED_CAST")
private fun readIsSuppressed(state: State<Boolean>): Boolean = state.value

@Suppress("UNCHECKED_CAST")
private fun readIsEnriching(state: State<Boolean>): Boolean = state.value

@Suppress("UNCHECKED_CAST")
private fun readIsFocused(state: State<Boolean>): Boolean = state.value

@Suppress("UNCHECKED_CAST")
private fun readTitleCallback(state: State<(String) -> Unit>): (String) -> Unit = state.value

/**
 * Each setter writes one MutableState. Any composable that read it is invalidated.
 */
@Suppress("UNCHECKED_CAST")
private fun setSearchQuery(state: MutableState<String>, value: String) {
    state.value = value
}

@Suppress("UNCHECKED_CAST")
private fun setFocusedTitle(state: MutableState<String>, value: String) {
    state.value = value
}

@Suppress("UNCHECKED_CAST")
private fun setPendingTitle(state: MutableState<String?>, value: String) {
    state.value = value
}

/**
 * Returns the inner State without reading its value, so the caller's scope does not observe
 * changes to the inner title.
 */
@Suppress("UNCHECKED_CAST")
private fun readNestedTitle(state: State<State<String>>): State<String> = state.value

@Suppress("UNCHECKED_CAST")
private fun readCarouselRows(state: State<StableList<HeroCarouselRow>>): StableList<HeroCarouselRow> = state.value

@Suppress("UNCHECKED_CAST")
private fun readCarouselRow(state: State<HeroCarouselRow>): HeroCarouselRow = state.value

@Suppress("UNCHECKED_CAST")
private fun readListState(state: State<LazyListState>): LazyListState = state.value

@Suppress("UNCHECKED_CAST")
private fun readLabelMap(state: State<Map<String, String>>): Map<String, String> = state.value
