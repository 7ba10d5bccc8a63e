/*
 * Removes the source at index through the view model, first storing that same index in the shared
 * pendingFocusIndex state.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.runtime.MutableState

internal class FolderEditorRemoveSourceAction(
    private val index: Int,
    private val viewModel: CollectionEditorViewModel,
    private val pendingFocusIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        pendingFocusIndex.value = index
        viewModel.removeCatalogSource(index)
    }
}
