package com.sysalin.tv.ui.screens.settings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Each emitted string, even an empty one, overwrites customPosterUrlPattern; other fields are kept.
 */
class LayoutSettingsTitleCollector(
        private val viewModel: LayoutSettingsViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel._uiState.update { it.copy(customPosterUrlPattern = value) }
    }
}
