package com.sysalin.tv.ui.screens.search

import com.sysalin.tv.domain.model.CatalogRow

/** Maps a list index to the key of the row at that index. */
private class SearchRowKeyFunction(
    private val key: (Int, CatalogRow) -> Any?,
    private val items: List<CatalogRow>,
) : (Int) -> Any? {
    /**
     * Index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
