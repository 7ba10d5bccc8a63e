package com.sysalin.tv.ui.screens.home

import com.sysalin.tv.domain.model.CatalogDescriptor
import com.sysalin.tv.domain.model.CatalogRow

/** A catalog Home can show as a row: one that needs no extra (search and the like) to answer. */
fun shouldShowOnHome(catalog: CatalogDescriptor): Boolean = catalog.extra.none { it.isRequired }

/** The key a catalog row's scroll and focus are saved under ("addonId_type_catalogId"). */
fun key(row: CatalogRow): String = row.legacyRowKey()
