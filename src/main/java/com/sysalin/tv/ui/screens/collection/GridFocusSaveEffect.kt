/*
 * On disposal, hands the grid's current scroll position and last-focused item key to a save
 * callback.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class GridFocusSaveEffect(
    private val onSaveFocusState: (Int, Int, String?) -> Unit,
    private val gridState: LazyGridState,
    private val lastFocusedItemKey: MutableState<String?>
) : DisposableEffectResult {
    override fun dispose() {
        // Values are read when dispose runs, so they reflect the final scroll and focus.
        onSaveFocusState(
            gridState.firstVisibleItemIndex,
            gridState.firstVisibleItemScrollOffset,
            lastFocusedItemKey.value
        )
    }
}
