package com.sysalin.tv.data.mediaserver

import kotlinx.serialization.Serializable

/**
 * A logical media collection as presented by a server, with its [kind] and
 * whether it is [selected].
 */
@Serializable
data class ServerLibrary(
    val id: String,
    val name: String,
    val kind: ServerMediaKind,
    val selected: Boolean = true,
) {
    /** Mixed libraries hold every kind except collections. */
    fun holds(kind: ServerMediaKind): Boolean =
        this.kind == kind || (this.kind == ServerMediaKind.MIXED && kind != ServerMediaKind.COLLECTION)
}
