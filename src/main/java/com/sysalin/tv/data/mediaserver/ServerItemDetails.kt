package com.sysalin.tv.data.mediaserver

import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.domain.model.Meta

/** Fully mapped details of a media-server item. */
data class ServerItemDetails(
    val meta: Meta,
    val externalIds: TrackingExternalIds,
    val userStates: List<ServerUserState> = emptyList(),
)
