/*
 * Catalog and placeholder rows share one content type, so their compositions can be reused for
 * each other, while collection rows get a separate type.
 */
package com.sysalin.tv.ui.screens.home

internal class ClassicHomeRowContentType(
    private val items: List<HomeRow>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return when (val row = items[index]) {
            is HomeRow.Catalog -> "catalog_row"
            is HomeRow.CollectionRow -> "collection_row"
            is HomeRow.PlaceholderCatalog -> "catalog_row"
        }
    }
}
