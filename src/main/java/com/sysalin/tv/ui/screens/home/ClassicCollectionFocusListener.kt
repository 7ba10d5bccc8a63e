/*
 * Updates shared focus state when an item in a collection row gains focus. It records the row,
 * item and key in the snapshot, marks the row active and remembers the item index under the row
 * key. When the gradient option is on, it also sets the focused artwork.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.MutableState

internal class ClassicCollectionFocusListener(
    private val currentFocusSnapshot: FocusSnapshot,
    private val index: Int,
    private val collectionKey: String,
    private val activeRowKeyState: MutableState<String?>,
    private val onFocusedRowKeyChanged: (String?) -> Unit,
    private val rowFocusedItemIndex: MutableMap<String, Int>,
    private val uiState: HomeUiState,
    private val homeRow: HomeRow,
    private val restoringFocusState: MutableState<Boolean>,
    private val focusedArtworkState: MutableState<ClassicFocusArtwork?>
) : (Int) -> Unit {
    override fun invoke(itemIndex: Int) {
        if (restoringFocusState.value) restoringFocusState.value = false
        currentFocusSnapshot.rowIndex = index
        currentFocusSnapshot.itemIndex = itemIndex
        currentFocusSnapshot.rowKey = collectionKey
        activeRowKeyState.value = collectionKey
        // Passes null here, while catalog rows pass their own key.
        onFocusedRowKeyChanged(null)
        rowFocusedItemIndex[collectionKey] = itemIndex
        if (uiState.classicFocusGradientEnabled) {
            // The cast throws unless homeRow is a CollectionRow. Because of getOrNull, an index
            // past the last folder clears the artwork to null.
            focusedArtworkState.value =
                (homeRow as HomeRow.CollectionRow).collection.folders.getOrNull(itemIndex)
                    ?.toClassicFocusArtwork(uiState.focusedPosterBackdropExpandEnabled)
        }
    }
}
