/*
 * Holds one playable server result with its title and optional description, filename and size.
 */
package com.sysalin.tv.data.mediaserver

data class ServerCandidate(
    val target: ServerPlaybackTarget,
    val title: String,
    val description: String?,
    val filename: String?,
    val sizeBytes: Long?,
)
