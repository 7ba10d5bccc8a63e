/*
 * Renders one lazy-list scraper row by index, wiring remembered toggle and test callbacks and the
 * shared test state into a ScraperCard.
 */
package com.sysalin.tv.ui.screens.plugin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.sysalin.tv.domain.model.ScraperInfo

class ScraperItemContent(
    private val items: List<ScraperInfo>,
    private val viewModel: PluginViewModel,
    private val uiState: PluginUiState
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val scraper = items[index]
        // Keyed on viewModel and scraper, so a new handler is built only when either changes.
        val onToggle = remember(viewModel, scraper) { ScraperToggleHandler(viewModel, scraper) }
        val onTest = remember(viewModel, scraper) { ScraperTestHandler(viewModel, scraper) }
        // Only the card whose id equals testScraperId gets the testing flag, results and
        // diagnostics; every other card gets false and nulls.
        ScraperCard(
            scraper,
            onToggle,
            onTest,
            uiState.isTesting && uiState.testScraperId == scraper.id,
            if (uiState.testScraperId == scraper.id) uiState.testResults else null,
            if (uiState.testScraperId == scraper.id) uiState.testDiagnostics else null,
            viewModel.isReadOnly
        )
    }
}
