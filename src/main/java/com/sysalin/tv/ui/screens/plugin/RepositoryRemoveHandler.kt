/*
 * A no-argument callback that sends the view model a RemoveRepository event, naming the repository
 * by its url.
 */
package com.sysalin.tv.ui.screens.plugin

import com.sysalin.tv.domain.model.PluginRepository

internal class RepositoryRemoveHandler(
    private val viewModel: PluginViewModel,
    private val repo: PluginRepository
) : () -> Unit {
    override fun invoke() { viewModel.onEvent(PluginUiEvent.RemoveRepository(repo.url)) }
}
