/*
 * Opens the See All view for one catalog row, passing its catalog id, addon id and API type in
 * that order.
 */
package com.sysalin.tv.ui.screens.search

import com.sysalin.tv.domain.model.CatalogRow

class SearchCatalogRowSeeAll(
    private val onNavigateToSeeAll: (String, String, String) -> Unit,
    private val catalogRow: CatalogRow
) : () -> Unit {

    override operator fun invoke() {
        onNavigateToSeeAll(
            catalogRow.catalogId,
            catalogRow.addonId,
            catalogRow.apiType
        )
    }
}
