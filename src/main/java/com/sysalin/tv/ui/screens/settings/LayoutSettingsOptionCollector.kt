package com.sysalin.tv.ui.screens.settings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors each emitted Boolean into focusedPosterBackdropTrailerEnabled, keeping every other state field.
 */
class LayoutSettingsOptionCollector(
        private val viewModel: LayoutSettingsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._uiState.update { it.copy(focusedPosterBackdropTrailerEnabled = value) }
    }
}
