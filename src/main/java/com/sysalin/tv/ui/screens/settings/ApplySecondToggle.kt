package com.sysalin.tv.ui.screens.settings

import kotlinx.coroutines.flow.update

/**
 * Sets hideUnreleasedContent only; an equal resulting state produces no new emission.
 */
internal suspend fun LayoutSettingsViewModel.applySecondToggle(value: Boolean) {
    _uiState.update { it.copy(hideUnreleasedContent = value) }
}
