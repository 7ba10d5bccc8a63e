/*
 * Bundles one addon catalog with its row key, display title and source name.
 */
package com.sysalin.tv.ui.screens.ambient

import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.CatalogDescriptor

data class AmbientCatalog(
    val key: String,
    val title: String,
    val source: String,
    val addon: Addon,
    val catalog: CatalogDescriptor,
)
