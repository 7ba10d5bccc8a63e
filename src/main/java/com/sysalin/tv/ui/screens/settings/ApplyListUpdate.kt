package com.sysalin.tv.ui.screens.settings

import kotlinx.coroutines.flow.update

/**
 * Replaces heroCatalogKeys with list as a whole; an empty list clears it.
 */
internal suspend fun LayoutSettingsViewModel.applyListUpdate(list: List<String>) {
    _uiState.update { it.copy(heroCatalogKeys = list) }
}
