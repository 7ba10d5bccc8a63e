/*
 * Expands the focused catalog poster's backdrop after a wait by writing its focus key into
 * expandedCatalogFocusKey, which every call first clears. It skips when the flow is off, the
 * sidebar is open, a vertical scroll runs or the focus is not a catalog item. After the delay it
 * gives up unless the screen is resumed, the sidebar and scroll checks still pass and the focus
 * has not moved.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.delay

internal suspend fun activateFocusedPosterAfterDelay(
    expandedCatalogFocusKey: MutableState<String?>,
    shouldActivateFocusedPosterFlow: Boolean,
    isSidebarExpanded: State<Boolean>,
    verticalRowListState: LazyListState,
    focusedCatalogSelection: MutableState<FocusedCatalogSelection?>,
    uiState: HomeUiState,
    lifecycleOwner: LifecycleOwner,
) {
    expandedCatalogFocusKey.value = null
    if (!shouldActivateFocusedPosterFlow) {
        return
    }
    // Don't activate poster expansion while the sidebar is expanded.
    if (isSidebarExpanded.value) {
        return
    }
    // Don't activate poster expansion while a vertical scroll is in progress.
    if (verticalRowListState.isScrollInProgress) {
        return
    }
    val selection = focusedCatalogSelection.value ?: return
    if (selection.payload !is com.sysalin.tv.ui.screens.home.ModernPayload.Catalog) {
        return
    }
    // Negative settings count as zero and the wait is at least 150 ms, so 0 seconds gives 150 ms
    // and 3 seconds gives 3000 ms.
    val delayMs = (uiState.focusedPosterBackdropExpandDelaySeconds.coerceAtLeast(0) * 1000L)
        .coerceAtLeast(150L)
    delay(delayMs)
    if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        return
    }
    if (!shouldActivateFocusedPosterFlow || isSidebarExpanded.value || verticalRowListState.isScrollInProgress) {
        return
    }
    if (focusedCatalogSelection.value?.focusKey != selection.focusKey) {
        return
    }
    expandedCatalogFocusKey.value = selection.focusKey
}
