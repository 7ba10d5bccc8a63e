package com.sysalin.tv.data.mediaserver

import com.sysalin.tv.core.tracking.TrackingExternalIds

/** One library item with its external ids and optional year. */
data class ServerIndexEntry(
    val itemId: String,
    val ids: TrackingExternalIds,
    val year: Int? = null,
)
