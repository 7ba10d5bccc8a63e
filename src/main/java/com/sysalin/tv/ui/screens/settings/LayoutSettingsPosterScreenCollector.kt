package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.core.poster.CustomPosterScreen
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * The emitted set replaces customPosterScreens whole; an empty set clears it.
 */
class LayoutSettingsPosterScreenCollector(
        private val viewModel: LayoutSettingsViewModel
) : FlowCollector<Set<CustomPosterScreen>> {
    override suspend fun emit(value: Set<CustomPosterScreen>) {
        viewModel._uiState.update { it.copy(customPosterScreens = value) }
    }
}
