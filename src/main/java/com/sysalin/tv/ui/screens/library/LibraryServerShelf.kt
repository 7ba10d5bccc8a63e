package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.data.mediaserver.ServerFailure
import com.sysalin.tv.domain.model.CatalogRow

/** One media-server shelf: its catalog row, or the failure that kept it from loading. */
data class LibraryServerShelf(
    val key: String,
    val title: String,
    val row: CatalogRow? = null,
    val failure: ServerFailure? = null,
)
