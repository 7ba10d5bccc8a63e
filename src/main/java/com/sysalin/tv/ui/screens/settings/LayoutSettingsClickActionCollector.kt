/*
 * Mirrors each emitted click action into clickAction of the view model's UI state.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.domain.model.ContinueWatchingClickAction
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class LayoutSettingsClickActionCollector(
        private val viewModel: LayoutSettingsViewModel
) : FlowCollector<ContinueWatchingClickAction> {
    override suspend fun emit(value: ContinueWatchingClickAction) {
        // An unchanged action gives an equal state, so the flow emits nothing new.
        viewModel._uiState.update { it.copy(clickAction = value) }
    }
}
