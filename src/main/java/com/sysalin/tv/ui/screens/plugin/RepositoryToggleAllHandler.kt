/*
 * Boolean callback: each call sends ToggleAllScrapersForRepo with the repository url and the
 * received value to the view model.
 */
package com.sysalin.tv.ui.screens.plugin

import com.sysalin.tv.domain.model.PluginRepository

internal class RepositoryToggleAllHandler(
    private val viewModel: PluginViewModel,
    private val repo: PluginRepository
) : (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) { viewModel.onEvent(PluginUiEvent.ToggleAllScrapersForRepo(repo.url, newValue)) }
}
