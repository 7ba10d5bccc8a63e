package com.sysalin.tv.kinohub

import com.sysalin.tv.domain.model.CatalogRow

/**
 * Triggers the next page load for the given row.
 */
suspend fun loadMoreRow(
    onLoadMore: (CatalogRow) -> Unit,
    row: CatalogRow,
) {
    // Unlike the focus helpers, exceptions thrown by onLoadMore reach the caller.
    onLoadMore(row)
}
