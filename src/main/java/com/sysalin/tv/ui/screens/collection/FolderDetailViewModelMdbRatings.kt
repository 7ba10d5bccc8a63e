package com.sysalin.tv.ui.screens.collection

import com.sysalin.tv.domain.model.MDBListSettings
import com.sysalin.tv.domain.model.MetaPreview
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

// Loads MDBList ratings for the focused row and the row right after it,
// then rebuilds the follow-layout home state.
suspend fun FolderDetailViewModel.loadMdbRatingsForRow(
    isFirst: Boolean,
    rowKey: String,
    settings: MDBListSettings,
) {
    // Only later calls wait 250 ms; the first call starts at once.
    if (!isFirst) delay(250L)
    // The flag is set before the state checks, so it stays set even when the function returns
    // early.
    mdbBatchHasFired = true

    val currentHomeState = _uiState.value.followLayoutHomeState ?: return
    val rows = currentHomeState.modernHomePresentation.rows.list
    val rowIndex = rows.indexOfFirst { it.key == rowKey }
    if (rowIndex < 0) return

    val rowKeysToFetch = buildList {
        add(rowKey)
        // For the last row only its own key is fetched; with three rows and rowKey at index 2, the
        // list is just that key.
        if (rowIndex + 1 < rows.size) add(rows[rowIndex + 1].key)
    }

    val allItems = buildList<MetaPreview> {
        for (key in rowKeysToFetch) {
            val row = rows.firstOrNull { it.key == key } ?: continue
            for (item in row.items.list) {
                val preview = item.metaPreview ?: continue
                // Skips previews that already have ratings or whose id is in mdbBatchNegativeIds.
                if (preview.mdbListRatings != null) continue
                if (preview.id in mdbBatchNegativeIds) continue
                if (preview.id.startsWith("__placeholder")) continue
                add(preview)
            }
        }
    }
    if (allItems.isEmpty()) return

    val enabledSources = settings.enabledRatingOrder()
    // coroutineScope returns only after every coroutine launched in this scope finishes, so the
    // rebuild runs after that.
    coroutineScope {
        fetchMdbRatings(allItems, this, enabledSources)
    }
    rebuildFollowLayoutState()
}
