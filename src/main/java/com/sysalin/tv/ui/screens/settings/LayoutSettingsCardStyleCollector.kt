/*
 * Mirrors each emitted card style into cardStyle of the view model's UI state, keeping every other
 * field.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class LayoutSettingsCardStyleCollector(
        private val viewModel: LayoutSettingsViewModel
) : FlowCollector<ContinueWatchingCardStyle> {
    override suspend fun emit(value: ContinueWatchingCardStyle) {
        // update reapplies the copy to fresh state if another write lands first.
        viewModel._uiState.update { it.copy(cardStyle = value) }
    }
}
