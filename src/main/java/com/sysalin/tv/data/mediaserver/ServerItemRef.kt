package com.sysalin.tv.data.mediaserver

/**
 * The synthetic Sysalin content id for a media-server item:
 * `srv1:<connectionId>:<itemId>`. The `srv1:` prefix marks server ids;
 * [itemId] is escaped so it cannot collide with the separator.
 */
data class ServerItemRef(
    val connectionId: String,
    val itemId: String,
) {
    fun encode(): String = "$PREFIX$connectionId:${escapeSegment(itemId)}"

    companion object {
        private const val PREFIX = "srv1:"

        fun isServerId(id: String?): Boolean = id != null && id.startsWith(PREFIX)

        /** Null when [id] is null, not a server id, or structurally invalid. */
        fun parse(id: String?): ServerItemRef? {
            if (id == null || !id.startsWith(PREFIX)) return null
            val rest = id.removePrefix(PREFIX)
            // Splitting at the first colon works only because the item segment is escaped;
            // connection ids must not contain ':'.
            val separator = rest.indexOf(':')
            // Rejects a missing colon (-1), an empty connection id (0), and an empty item segment.
            if (separator <= 0 || separator == rest.lastIndex) return null
            return ServerItemRef(
                connectionId = rest.substring(0, separator),
                itemId = unescapeSegment(rest.substring(separator + 1)) ?: return null,
            )
        }
    }
}
