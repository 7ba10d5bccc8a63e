package com.sysalin.tv.ui.screens.plugin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.sysalin.tv.domain.model.PluginRepository

class RepositoryItemContent(
    private val items: List<PluginRepository>,
    private val uiState: PluginUiState,
    private val viewModel: PluginViewModel
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val repo = items[index]
        // The filter by pluginId (the repository url) runs on every recomposition; a repo with no scrapers still
        // gets a card, with an empty list.
        val repoScrapers = uiState.scrapers.filter { it.pluginId == repo.url }
        // Keyed on viewModel and repo, so the handler is rebuilt only when one of them changes.
        val onRefresh = remember(viewModel, repo) { RepositoryRefreshHandler(viewModel, repo) }
        val onRemove = remember(viewModel, repo) { RepositoryRemoveHandler(viewModel, repo) }
        val onToggleAll = remember(viewModel, repo) { RepositoryToggleAllHandler(viewModel, repo) }
        RepositoryCard(
            repo,
            repoScrapers,
            onRefresh,
            onRemove,
            onToggleAll,
            uiState.isLoading,
            viewModel.isReadOnly
        )
    }
}
