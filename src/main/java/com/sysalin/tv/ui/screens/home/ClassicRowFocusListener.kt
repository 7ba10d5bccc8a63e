/*
 * Updates shared focus state when an item in a catalog row gains focus. It stores the row, item
 * and key in the snapshot, marks the row active, reports the key and remembers the item index per
 * row.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.MutableState

internal class ClassicRowFocusListener(
    private val shouldRestoreFocus: Boolean,
    private val focusedItemIndex: Int,
    private val currentFocusSnapshot: FocusSnapshot,
    private val index: Int,
    private val catalogKey: String,
    private val activeRowKeyState: MutableState<String?>,
    private val onFocusedRowKeyChanged: (String) -> Unit,
    private val rowFocusedItemIndex: MutableMap<String, Int>,
    private val restoringFocusState: MutableState<Boolean>
) : (Int) -> Unit {
    override fun invoke(itemIndex: Int) {
        // While restoring focus, only the item being restored may update the focus state
        if (shouldRestoreFocus && itemIndex != focusedItemIndex) return
        // Any focus event that gets past the restore check ends the restoring phase.
        if (restoringFocusState.value) restoringFocusState.value = false
        currentFocusSnapshot.rowIndex = index
        currentFocusSnapshot.itemIndex = itemIndex
        currentFocusSnapshot.rowKey = catalogKey
        activeRowKeyState.value = catalogKey
        onFocusedRowKeyChanged(catalogKey)
        rowFocusedItemIndex[catalogKey] = itemIndex
    }
}
