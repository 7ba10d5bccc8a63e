/*
 * Gives every search row the same content type, so the lazy list may reuse any row's composition
 * for another row.
 */
package com.sysalin.tv.ui.screens.search

import com.sysalin.tv.domain.model.CatalogRow

private class SearchRowContentTypeFunction(
    private val items: List<CatalogRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        // every row shares one content type
        return "catalog_row"
    }
}
