package com.sysalin.tv.kinohub

import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview

// A home shelf: key, title, optional note, its items and the optional
// catalog it comes from. newBadges and uhd flag how its cards are marked.
internal data class HomeShelf(
    val key: String,
    val title: String,
    val note: String?,
    val items: List<MetaPreview>,
    val catalog: CatalogRow?,
    val newBadges: Boolean,
    val uhd: Boolean = false,
)
