package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.sysalin.tv.domain.model.MetaPreview

/**
 * Home as the navigation host shows it: the modern layout fed by [viewModel]. Opening a title,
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
) {
    val uiState by viewModel.uiState.collectAsState()
    val focusState by viewModel.focusState.collectAsState()
    val presentation by viewModel.modernPresentation.collectAsState()
    val enrichingItemId = viewModel.enrichingItemId.collectAsState()
    val enrichedPreviews = viewModel.enrichedPreviews.collectAsState()
    val failedEnrichmentIds = viewModel.failedEnrichmentIds.collectAsState()
    ModernHomeContent(
        uiState = uiState,
        modernPresentation = presentation,
        focusState = focusState,
        enrichingItemId = enrichingItemId,
        enrichedPreviews = enrichedPreviews,
        failedEnrichmentIds = failedEnrichmentIds,
        onNavigateToDetail = onNavigateToDetail,
        onContinueWatchingClick = onContinueWatchingClick,
        onContinueWatchingStartFromBeginning = onContinueWatchingStartFromBeginning,
        onContinueWatchingPlayManually = onContinueWatchingPlayManually,
        showContinueWatchingManualPlayOption = showContinueWatchingManualPlayOption,
        onRequestTrailerPreview = { _, _, _, _ -> },
        onLoadMoreCatalog = viewModel::loadMoreCatalog,
        onRemoveContinueWatching = viewModel::removeContinueWatching,
        onMarkContinueWatchingWatched = viewModel::markContinueWatchingWatched,
        isCatalogItemWatched = viewModel::isCatalogItemWatched,
        onCatalogItemLongPress = onCatalogItemLongPress,
        onNavigateToFolderDetail = onNavigateToFolderDetail,
        onItemFocus = viewModel::onItemFocus,
        onSaveFocusState = viewModel::saveFocusState,
        onFocusedRowKeyChanged = onFocusedRowKeyChanged,
        scrollToTopTrigger = scrollToTopTrigger,
        onRequestLazyCatalogLoad = viewModel::requestLazyCatalogLoad,
    )
}
