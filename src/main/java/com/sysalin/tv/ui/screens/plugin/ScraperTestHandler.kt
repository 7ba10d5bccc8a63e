/*
 * No-argument callback that sends a TestScraper event with this scraper's id to the view model.
 */
package com.sysalin.tv.ui.screens.plugin

import com.sysalin.tv.domain.model.ScraperInfo

internal class ScraperTestHandler(
    private val viewModel: PluginViewModel,
    private val scraper: ScraperInfo
) : () -> Unit {
    override fun invoke() { viewModel.onEvent(PluginUiEvent.TestScraper(scraper.id)) }
}
