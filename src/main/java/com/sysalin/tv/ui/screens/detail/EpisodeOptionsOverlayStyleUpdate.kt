/*
 * Applies a chosen episode options overlay style to the detail UI state.
 */
package com.sysalin.tv.ui.screens.detail

import com.sysalin.tv.domain.model.EpisodeOptionsOverlayStyle
import kotlinx.coroutines.flow.update

internal suspend fun MetaDetailsViewModel.updateEpisodeOptionsOverlayStyle(
    style: EpisodeOptionsOverlayStyle
) {
    // Matching style returns the current state unchanged.
    _uiState.update { current ->
        if (current.episodeOptionsOverlayStyle == style) current
        else current.copy(episodeOptionsOverlayStyle = style)
    }
}
