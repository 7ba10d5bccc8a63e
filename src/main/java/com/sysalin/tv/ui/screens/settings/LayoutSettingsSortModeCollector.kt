/*
 * Mirrors each emitted sort mode into sortMode of the view model's UI state.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.domain.model.ContinueWatchingSortMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class LayoutSettingsSortModeCollector(
        private val viewModel: LayoutSettingsViewModel
) : FlowCollector<ContinueWatchingSortMode> {
    override suspend fun emit(value: ContinueWatchingSortMode) {
        // The copy runs inside update, so other fields come from current state.
        viewModel._uiState.update { it.copy(sortMode = value) }
    }
}
