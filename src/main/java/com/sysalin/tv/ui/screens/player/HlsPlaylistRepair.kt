/*
 * Removes a final #EXT-X-STREAM-INF line that has nothing after it. The input is returned
 * unchanged when the tag is absent, when the last line is something else, or when the tag is the
 * only line.
 */
package com.sysalin.tv.ui.screens.player

/**
 * Drops a trailing #EXT-X-STREAM-INF line that has no URI line after it.
 */
internal object HlsPlaylistRepair {

    fun dropDanglingVariant(body: ByteArray): ByteArray {
        val text = body.toString(Charsets.UTF_8)
        if ("#EXT-X-STREAM-INF" !in text) return body
        val trimmed = text.trimEnd().toString()
        val split = trimmed.lastIndexOf('\n').let { if (it < 0) 0 else it + 1 }
        val trailingLine = trimmed.substring(split).trim()
        if (!trailingLine.startsWith("#EXT-X-STREAM-INF") || split == 0) return body
        return trimmed.substring(0, split).toByteArray(Charsets.UTF_8)
    }
}
