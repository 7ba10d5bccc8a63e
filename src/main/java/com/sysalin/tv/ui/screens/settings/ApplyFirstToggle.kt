package com.sysalin.tv.ui.screens.settings

import kotlinx.coroutines.flow.update

/**
 * Sets sidebarCollapsed only; update retries the copy if state changes concurrently.
 */
internal suspend fun LayoutSettingsViewModel.applyFirstToggle(value: Boolean) {
    _uiState.update { it.copy(sidebarCollapsed = value) }
}
