/*
 * Flattens every addon's catalogs into AmbientCatalog entries, skipping any catalog that declares
 * a required extra.
 */
@file:JvmName("AmbientCatalogKt")

package com.sysalin.tv.ui.screens.ambient

import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.catalogRowLegacyKey

/**
 * Keeps addon order, then each addon's catalog order; an empty list or addons with no eligible
 * catalogs yield an empty list.
 */
fun List<Addon>.ambientCatalogs(): List<AmbientCatalog> =
    flatMap { addon ->
        addon.catalogs
            .filter { catalog -> catalog.extra.none { it.isRequired } }
            .map { catalog ->
                AmbientCatalog(
                    key = catalogRowLegacyKey(addon.id, catalog.apiType, catalog.id),
                    title = catalog.name,
                    source = addon.displayName,
                    addon = addon,
                    catalog = catalog,
                )
            }
    }
