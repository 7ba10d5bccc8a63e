/*
 * Shows Home by collecting the view model's UI and focus state, then choosing a layout. For the
 * grid and classic layouts it wraps the caller's callbacks and the view model's methods into one
 * HomeLayoutActions and returns. For the modern layout it also collects the modern presentation,
 * enrichment and trailer flows and hands them to ModernHomeContent. Both paths share one continue
 * watching click, which the user's click action routes to detail or to playback.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.sysalin.tv.domain.model.HomeLayout
import com.sysalin.tv.domain.model.MetaPreview

/**
 * Home as the navigation host shows it: the modern, grid or classic layout fed by [viewModel]. Opening a title,
 * playing a continue watching card and the other ways out are left to the caller.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onNavigateToDetail: (id: String, type: String, addonBaseUrl: String) -> Unit,
    onContinueWatchingClick: (ContinueWatchingItem) -> Unit,
    onContinueWatchingStartFromBeginning: (ContinueWatchingItem) -> Unit = {},
    onContinueWatchingPlayManually: (ContinueWatchingItem) -> Unit = {},
    showContinueWatchingManualPlayOption: Boolean = false,
    onCatalogItemLongPress: (MetaPreview, String) -> Unit = { _, _ -> },
    onNavigateToFolderDetail: (String, String) -> Unit = { _, _ -> },
    onFocusedRowKeyChanged: (String?) -> Unit = {},
    scrollToTopTrigger: Int = 0,
    onNavigateToCatalogSeeAll: (catalogId: String, addonId: String, type: String) -> Unit = { _, _, _ -> },
) {
    // Every emission of either flow recomposes HomeScreen, because the values are read here.
    val uiState by viewModel.uiState.collectAsState()
    val focusState by viewModel.focusState.collectAsState()
    // Read through a state, so a card recomposes when its watched mark comes or goes.
    val watchedMarks = remember { derivedStateOf { uiState.fullyWatchedSeriesIds to uiState.movieWatchedStatus } }
    // The pair read here is discarded; the read only ties the calling card to the watched data,
    // and the answer itself comes from the view model.
    val isCatalogItemWatched: (MetaPreview) -> Boolean = { item -> watchedMarks.value.let { viewModel.isCatalogItemWatched(item) } }
    // Back on Home, an episode released meanwhile refreshes continue watching.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refreshContinueWatchingIfReleased() }
    // The continue watching click action picks between opening the title and playing it.
    val continueWatchingClick: (ContinueWatchingItem) -> Unit = { item ->
        if (uiState.continueWatchingClickAction.opensDetails(item)) onNavigateToDetail(item.contentId(), item.contentType(), "")
        else onContinueWatchingClick(item)
    }
    // Grid and classic collect none of the modern-only flows below, since this branch returns
    // before reaching them.
    if (uiState.homeLayout != HomeLayout.MODERN) {
        // Scans the catalogs in order and returns the first item with that id; a null id or no
        // match gives null, so the callbacks below do nothing.
        val previewOf = { id: String? -> uiState.catalogRows.firstNotNullOfOrNull { row -> row.items.find { it.id == id } } }
        // Rebuilt on every recomposition, so the layouts always call out through the current
        // callbacks.
        val actions = HomeLayoutActions(
            onNavigateToDetail = onNavigateToDetail,
            onNavigateToCatalogSeeAll = onNavigateToCatalogSeeAll,
            onNavigateToFolderDetail = onNavigateToFolderDetail,
            onContinueWatchingClick = continueWatchingClick,
            onContinueWatchingStartFromBeginning = onContinueWatchingStartFromBeginning,
            onContinueWatchingPlayManually = onContinueWatchingPlayManually,
            showContinueWatchingManualPlayOption = showContinueWatchingManualPlayOption,
            onRemoveContinueWatching = viewModel::removeContinueWatching,
            onMarkContinueWatchingWatched = viewModel::markContinueWatchingWatched,
            isCatalogItemWatched = isCatalogItemWatched,
            onCatalogItemLongPress = { id, _ -> previewOf(id)?.let { onCatalogItemLongPress(it, "") } },
            onFocusedRowKeyChanged = onFocusedRowKeyChanged,
            onItemFocus = { id -> previewOf(id)?.let(viewModel::onItemFocus) },
            onRequestLazyCatalogLoad = viewModel::requestLazyCatalogLoad,
            onSaveFocusState = { index, offset, rowKey, _, scrollStates, anchors, rowIndex, itemIndex ->
                viewModel.saveFocusState(index, offset, rowKey, emptyMap(), scrollStates, anchors, rowIndex, itemIndex)
            },
        )
        // Any layout other than grid (and modern) falls back to classic.
        if (uiState.homeLayout == HomeLayout.GRID) GridHomeContent(uiState, focusState, actions) else ClassicHomeContent(uiState, focusState, actions)
        return
    }
    val presentation by viewModel.modernPresentation.collectAsState()
    // These three are passed down as State objects without being read here, so their changes
    // recompose only the parts of ModernHomeContent that read them, not HomeScreen.
    val enrichingItemId = viewModel.enrichingItemId.collectAsState()
    val enrichedPreviews = viewModel.enrichedPreviews.collectAsState()
    val failedEnrichmentIds = viewModel.failedEnrichmentIds.collectAsState()
    val trailerPreviewUrls by viewModel.trailerPreviewUrls.collectAsState()
    val trailerPreviewAudioUrls by viewModel.trailerPreviewAudioUrls.collectAsState()
    // The modern layout gets the raw long-press and item-focus callbacks and the full
    // saveFocusState, without the id lookups and argument changes used for grid and classic.
    ModernHomeContent(
        uiState = uiState,
        modernPresentation = presentation,
        focusState = focusState,
        enrichingItemId = enrichingItemId,
        enrichedPreviews = enrichedPreviews,
        failedEnrichmentIds = failedEnrichmentIds,
        onNavigateToDetail = onNavigateToDetail,
        onContinueWatchingClick = continueWatchingClick,
        onContinueWatchingStartFromBeginning = onContinueWatchingStartFromBeginning,
        onContinueWatchingPlayManually = onContinueWatchingPlayManually,
        showContinueWatchingManualPlayOption = showContinueWatchingManualPlayOption,
        trailerPreviewUrls = trailerPreviewUrls,
        trailerPreviewAudioUrls = trailerPreviewAudioUrls,
        onRequestTrailerPreview = viewModel::requestTrailerPreview,
        onLoadMoreCatalog = viewModel::loadMoreCatalog,
        onRemoveContinueWatching = viewModel::removeContinueWatching,
        onMarkContinueWatchingWatched = viewModel::markContinueWatchingWatched,
        isCatalogItemWatched = isCatalogItemWatched,
        onCatalogItemLongPress = onCatalogItemLongPress,
        onNavigateToFolderDetail = onNavigateToFolderDetail,
        onItemFocus = viewModel::onItemFocus,
        onSaveFocusState = viewModel::saveFocusState,
        onFocusedRowKeyChanged = onFocusedRowKeyChanged,
        scrollToTopTrigger = scrollToTopTrigger,
        onRequestLazyCatalogLoad = viewModel::requestLazyCatalogLoad,
    )
}
