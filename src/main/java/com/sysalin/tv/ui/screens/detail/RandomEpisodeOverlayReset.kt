/*
 * Hides the random-episode overlay once its button is hidden and otherwise leaves the overlay
 * unchanged.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableState

internal suspend fun randomEpisodeOverlayReset(
    showRandomEpisodeButton: Boolean,
    showRandomEpisodeOverlay: MutableState<Boolean>
) {
    if (!showRandomEpisodeButton) {
        showRandomEpisodeOverlay.value = false
    }
}
