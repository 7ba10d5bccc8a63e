/*
 * Stores a new IMDb ratings visibility in the detail UI state.
 */
package com.sysalin.tv.ui.screens.detail

import com.sysalin.tv.domain.model.DetailImdbRatingsVisibility
import kotlinx.coroutines.flow.update

internal suspend fun MetaDetailsViewModel.updateDetailImdbRatingsVisibility(
    visibility: DetailImdbRatingsVisibility
) {
    // Atomic update; an equal visibility keeps the current state object.
    _uiState.update { current ->
        if (current.detailImdbRatingsVisibility == visibility) current
        else current.copy(detailImdbRatingsVisibility = visibility)
    }
}
