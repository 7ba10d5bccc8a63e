/*
 * Writes quickJumpPreferAniSkip9 into UI state; if the copy equals the current state, the existing
 * instance is kept.
 */
package com.sysalin.tv.ui.screens.settings

import kotlinx.coroutines.flow.update

private suspend inline fun LayoutSettingsViewModel.updateFlag9(value: Boolean) = _uiState.update {
    currentState ->
    val updatedState = currentState.copy(quickJumpPreferAniSkip9 = value)
    if (updatedState != currentState) updatedState else currentState
}
