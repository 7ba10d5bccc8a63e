/*
 * Boolean callback that sends ToggleScraper with this scraper's id and the received value to the
 * view model.
 */
package com.sysalin.tv.ui.screens.plugin

import com.sysalin.tv.domain.model.ScraperInfo

internal class ScraperToggleHandler(
    private val viewModel: PluginViewModel,
    private val scraper: ScraperInfo
) : (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) { viewModel.onEvent(PluginUiEvent.ToggleScraper(scraper.id, newValue)) }
}
