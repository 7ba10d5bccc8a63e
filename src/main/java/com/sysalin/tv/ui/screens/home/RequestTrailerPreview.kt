/*
 * Requests a trailer preview for the focused catalog item once focus has stayed on it for 150 ms.
 * It stores the requested focus key so the same item is not requested twice in a row. The key is
 * cleared when autoplay is off or no catalog item is focused, so coming back to the item requests
 * it again.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun requestTrailerPreviewAfterDelay(
    effectiveAutoplayEnabled: Boolean,
    verticalRowListState: LazyListState,
    focusedCatalogSelection: MutableState<FocusedCatalogSelection?>,
    onRequestTrailerPreview: (String, String, String, String) -> Unit,
    lastRequestedTrailerFocusKey: MutableState<String?>,
) {
    if (!effectiveAutoplayEnabled) {
        lastRequestedTrailerFocusKey.value = null
        return
    }
    // A scroll in progress skips the request but keeps the stored key.
    if (verticalRowListState.isScrollInProgress) {
        return
    }

    val selection = focusedCatalogSelection.value
    if (selection == null) {
        lastRequestedTrailerFocusKey.value = null
        return
    }
    val catalog = selection.payload as? com.sysalin.tv.ui.screens.home.ModernPayload.Catalog
        ?: run {
            lastRequestedTrailerFocusKey.value = null
            return
        }

    if (selection.focusKey == lastRequestedTrailerFocusKey.value) {
        return
    }

    delay(150L)
    if (focusedCatalogSelection.value?.focusKey != selection.focusKey) {
        return
    }

    onRequestTrailerPreview(
        catalog.itemId,
        catalog.trailerTitle,
        catalog.trailerReleaseInfo,
        catalog.trailerApiType,
    )
    lastRequestedTrailerFocusKey.value = selection.focusKey
}
