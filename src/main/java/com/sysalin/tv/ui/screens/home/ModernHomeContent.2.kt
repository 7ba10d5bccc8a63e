package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.LocalRecompositionHighlighterEnabled
import com.sysalin.tv.ui.util.recompositionHighlighter
import com.sysalin.tv.ui.util.StableList

private fun syncHeroSceneState(
    displayedScene: MutableState<ModernHeroSceneState>,
    sourceScene: State<ModernHeroSceneState>,
    isScrolling: MutableState<Boolean>,
    listState: LazyListState,
    suppressed: MutableState<Boolean>,
    sourceSuppressed: State<Boolean>,
    lastPreview: MutableState<ModernHeroSceneState?>,
) {
    // These three copies run on every call, even while scrolling; only lastPreview waits for the
    // idle check below.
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
    // A null or blank title never counts as a new preview. Comparing against lastPreview keeps an
    // unchanged source from being committed again.
    val hasPreview = source.preview?.title?.isNotBlank() == true &&
        lastPreview.value?.preview != source.preview
    // Judged apart from the preview, so a new backdrop alone is enough to commit.
    val hasBackdrop = source.heroBackdrop != null &&
        lastPreview.value?.heroBackdrop != source.heroBackdrop
    if (hasPreview || hasBackdrop) {
        lastPreview.value = source
    }
}

private fun applyPendingTitle(
    enabled: State<Boolean>,
    pending: String?,
    pendingTitle: MutableState<String?>,
    focusedTitle: MutableState<String>,
) {
    // When enabled, only focusedTitle is written and pendingTitle keeps its value. Every other
    // case clears pendingTitle.
    if (enabled.value && pending != null) {
        setPendingTitle(focusedTitle, pending)
    } else {
        pendingTitle.value = null
    }
}

private fun playContinueWatchingItem(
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
    // Zero or one item leaves no restore target, so no row key is recorded. Otherwise the focus
    // index is clamped to 0..size-2: with 5 items, focus 4 becomes 3 and focus -1 becomes 0.
    val targetListIndex = if (uiState.continueWatchingItems.size <= 1) {
        null
    } else {
        focusedIndex.intValue
            .coerceAtMost(uiState.continueWatchingItems.size - 2)
            .coerceAtLeast(0)
    }
    sourceRowKey.value = if (targetListIndex != null) "continue_watching" else null
    sourceFocusedIndex.value = targetListIndex
    // A counter rather than a flag, so each play issues a new focus request even when the target
    // index repeats.
    focusRequestCounter.intValue += 1
    onPlay(
        item.contentId(),
        item.season(),
        item.episode(),
        item is ContinueWatchingItem.NextUp,
    )
    // Cleared only after onPlay has been given the item's ids.
    itemToPlay.value = null
}

private fun openContinueWatchingItem(
    onOpen: (
        contentId: String,
        contentType: String,
        heroBackdrop: String,
    ) -> Unit,
    item: ContinueWatchingItem,
    itemToPlay: MutableState<ContinueWatchingItem?>,
) {
    onOpen(item.contentId(), item.contentType(), "")
    // Cleared after onOpen is called, the same as on the play path.
    itemToPlay.value = null
}

@Composable
private fun ModernHeroSection(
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
    // The highlighter is added only when the local flag is on; otherwise the caller's modifier
    // passes through unchanged.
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
private fun IsolatedReadScope(content: @Composable () -> Unit) {
    // Keeps state reads in content inside their own recomposition scope.
    content()
}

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

@Suppress("UNCHECKED_CAST")
private fun setSearchQuery(state: MutableState<String>, value: String) {
    state.value = value
}

@Suppress("UNCHECKED_CAST")
private fun setFocusedTitle(state: MutableState<String>, value: String) {
    state.value = value
}

@Suppress("UNCHECKED_CAST")
private fun setPendingTitle(state: MutableState<String>, value: String) {
    state.value = value
}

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
