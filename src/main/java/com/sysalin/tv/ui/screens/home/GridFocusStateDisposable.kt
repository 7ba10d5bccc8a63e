/*
 * Reports the grid's first visible index, its scroll offset and the last focused item key to
 * onSaveGridFocusState when the owning effect is disposed.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class GridFocusStateDisposable(
    private val onSaveGridFocusState: (Int, Int, Any?) -> Unit,
    private val gridState: LazyGridState,
    private val lastFocusedGridItemKey: MutableState<Any?>
) : DisposableEffectResult {
    override fun dispose() {
        // Values are read at disposal, not at creation.
        onSaveGridFocusState(
            gridState.firstVisibleItemIndex,
            gridState.firstVisibleItemScrollOffset,
            lastFocusedGridItemKey.value
        )
    }
}
