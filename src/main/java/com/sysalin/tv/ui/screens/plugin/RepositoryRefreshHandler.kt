/*
 * A no-argument callback that sends the view model a RefreshRepository event carrying the
 * repository url.
 */
package com.sysalin.tv.ui.screens.plugin

import com.sysalin.tv.domain.model.PluginRepository

internal class RepositoryRefreshHandler(
    private val viewModel: PluginViewModel,
    private val repo: PluginRepository
) : () -> Unit {
    override fun invoke() { viewModel.onEvent(PluginUiEvent.RefreshRepository(repo.url)) }
}
