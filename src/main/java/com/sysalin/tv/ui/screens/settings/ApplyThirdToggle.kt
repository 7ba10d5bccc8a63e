package com.sysalin.tv.ui.screens.settings

import kotlinx.coroutines.flow.update

/**
 * Sets nextUpFromFurthestEpisode only; other fields come from the latest state snapshot.
 */
internal suspend fun LayoutSettingsViewModel.applyThirdToggle(value: Boolean) {
    _uiState.update { it.copy(nextUpFromFurthestEpisode = value) }
}
