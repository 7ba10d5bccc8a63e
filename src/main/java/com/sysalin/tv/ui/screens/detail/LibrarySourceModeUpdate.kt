/*
 * Records the library source mode in the detail UI state; nothing else in that state changes.
 */
package com.sysalin.tv.ui.screens.detail

import com.sysalin.tv.domain.model.LibrarySourceMode
import kotlinx.coroutines.flow.update

internal suspend fun MetaDetailsViewModel.updateLibraryState(
    mode: LibrarySourceMode
) {
    _uiState.update { current ->
        if (current.librarySourceMode == mode) current
        else current.copy(librarySourceMode = mode)
    }
}
