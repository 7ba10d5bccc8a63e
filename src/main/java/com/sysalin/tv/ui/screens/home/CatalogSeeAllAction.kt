/*
 * Wraps a catalog row as a no-argument callback that passes its catalog id, addon id and API type
 * to see-all navigation.
 */
package com.sysalin.tv.ui.screens.home

import com.sysalin.tv.domain.model.CatalogRow

internal class CatalogSeeAllAction(
    private val onNavigateToCatalogSeeAll: (String, String, String) -> Unit,
    private val catalogRow: CatalogRow
) : () -> Unit {
    override fun invoke() {
        onNavigateToCatalogSeeAll(
            catalogRow.catalogId,
            catalogRow.addonId,
            catalogRow.apiType
        )
    }
}
