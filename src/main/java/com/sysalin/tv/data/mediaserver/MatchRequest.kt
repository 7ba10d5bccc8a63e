/*
 * Holds the kind, parent id and external ids to match on a server, plus optional season, episode,
 * name and year.
 */
package com.sysalin.tv.data.mediaserver

import com.sysalin.tv.core.tracking.TrackingExternalIds

data class MatchRequest(
    val kind: ServerMediaKind,
    val parentId: String,
    val ids: TrackingExternalIds,
    val season: Int? = null,
    val episode: Int? = null,
    val name: String? = null,
    val year: Int? = null,
)
