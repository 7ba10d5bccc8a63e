/*
 * Sets the blurUnwatchedEpisodes flag in the controller's UI state through an atomic
 * copy-and-update.
 */
package com.sysalin.tv.ui.screens.player

import kotlinx.coroutines.flow.update

private fun updateBlurUnwatchedEpisodes(controller: PlayerRuntimeController, enabled: Boolean) {
    controller._uiState.update { it.copy(blurUnwatchedEpisodes = enabled) }
}
