/*
 * Writes the blur-unwatched-episodes setting into the view model's UI state only when it differs.
 */
package com.sysalin.tv.ui.screens.detail

import kotlinx.coroutines.flow.update

internal suspend fun MetaDetailsViewModel.updateBlurUnwatchedEpisodes(blur: Boolean) {
    _uiState.update { current ->
        if (current.blurUnwatchedEpisodes == blur) current
        else current.copy(blurUnwatchedEpisodes = blur)
    }
}
