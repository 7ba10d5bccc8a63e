package com.sysalin.tv.kinohub

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import com.sysalin.tv.ui.screens.home.HomeViewModel
import com.sysalin.tv.ui.screens.home.opensDetails
import com.sysalin.tv.ui.screens.home.isPlaceholderRow
import com.sysalin.tv.ui.screens.home.legacyRowKey

/**
 * KinoHub screen: the hub home with its bar over the catalog rows of the installed add-ons (the
 * hub's own shelves come from the local catalog add-on, [KinoHubCatalogServer], once installed).
 * A card opens [onOpenDetail]; tabs other than home / movies / series go to [onNavigate].
 * [focusRequest] and [onBarFocus] join the bar to the shell's Left-to-bar key handling. A pending
 * [KinoHubLaunch.pendingHero] starts the home over on its first title, focus on the hero's play
 * button. Home's continue-watching row shows above the shelves: a card opens as on Home (the title
 * or [onPlayContinue]); the hero plays a movie through [onPlayItem].
 */
@Composable
fun KinoHubScreen(
    onOpenDetail: (id: String, type: String) -> Unit,
    onNavigate: (KinoHubTab) -> Unit,
    focusRequest: Int,
    onBarFocus: (Boolean) -> Unit,
    onPlayContinue: (ContinueWatchingItem) -> Unit = {},
    onPlayItem: (MetaPreview) -> Unit = { onOpenDetail(it.id, it.apiType) },
    viewModel: HomeViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val rows = state.catalogRows
    // Home loads the first rows at once and the rest as they scroll in; the hub shows them all.
    LaunchedEffect(rows) {
        rows.filter { it.isPlaceholderRow() }.forEach { viewModel.requestLazyCatalogLoad(it.legacyRowKey()) }
    }
    val heroRequested by KinoHubLaunch.pendingHero
    // Saved with the page, so the home that comes back from a title is the same one (its focus restored).
    var heroRequests by rememberSaveable { mutableIntStateOf(0) }
    LaunchedEffect(heroRequested) {
        if (heroRequested) {
            KinoHubLaunch.pendingHero.value = false
            heroRequests++
        }
    }
    key(heroRequests) {
        KinoHubHome(
            rows = remember(rows) { rows.filterNot { it.isPlaceholderRow() } },
            onOpenItem = { item -> onOpenDetail(item.id, item.apiType) },
            onLoadMore = { row -> viewModel.loadMoreCatalog(row.catalogId, row.addonId, row.apiType) },
            onNavigate = onNavigate,
            focusRequest = focusRequest,
            onBarFocus = onBarFocus,
            continueWatching = if (state.continueWatchingEnabled) state.continueWatchingItems else emptyList(),
            onOpenContinue = { item ->
                if (state.continueWatchingClickAction.opensDetails(item)) onOpenDetail(item.contentId(), item.contentType())
                else onPlayContinue(item)
            },
            onPlayItem = onPlayItem,
            heroRequested = heroRequests > 0,
        )
    }
}
