/*
 * Builds the catalog choices for layout settings from enabled installed addons, skipping
 * search-only catalogs, and stores them as availableCatalogs in the view model's UI state.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.catalogRowLegacyKey
import com.sysalin.tv.domain.model.enabledAddons
import kotlinx.coroutines.flow.update

internal suspend inline fun LayoutSettingsViewModel.applyAvailableCatalogs(
    installedAddons: List<Addon>
) {
    val options = installedAddons
        .enabledAddons()
        .flatMap { addon ->
            addon.catalogs
                .filterNot { it.isSearchOnlyCatalog() }
                .map { catalog ->
                    CatalogInfo(
                        key = catalogRowLegacyKey(addon.id, catalog.apiType, catalog.id),
                        catalogName = catalog.name,
                        addonName = addon.displayName
                    )
                }
        }
        .distinctBy { it.key }

    _uiState.update { currentState ->
        val updatedState = currentState.copy(availableCatalogs = options)
        if (updatedState != currentState) updatedState else currentState
    }
}
