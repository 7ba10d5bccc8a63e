package com.sysalin.tv.ui.screens.player

import java.net.URI

/**
 * Some HLS media playlists (MPEG-TS) start with a segment that carries no SPS/PPS (H.264) or
 * VPS/SPS/PPS (HEVC), so the video format stays unknown until a later keyframe. When a later
 * segment carries them, the playlist gets an `#EXT-X-MAP` whose byte range is that segment's head
 * up to its parameter sets, so the parameter sets are read before the first segment.
 */
internal object HlsParameterSetInit {
    private const val TS_PACKET_SIZE = 188
    private const val TS_SYNC_BYTE = 0x47

    /** The first segment plus up to this many later ones are checked for parameter sets. */
    private const val MAX_SEGMENTS_CHECKED = 4

    /**
     * Returns [playlist] with an `#EXT-X-MAP` line added before its first segment, or null when
     * nothing is added: not a media playlist, an init segment is already declared, the first
     * segment already carries its parameter sets, or no checked segment carries them.
     */
    fun withParameterSetInit(
        playlist: String,
        playlistUrl: String,
        fetchSegmentHead: (String) -> ByteArray?,
    ): String? {
        if ("#EXTINF" !in playlist || "#EXT-X-MAP" in playlist) return null
        val lines = playlist.lines()
        val firstInf = lines.indexOfFirst { it.trim().startsWith("#EXTINF") }
        val segmentUris = lines.asSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .take(MAX_SEGMENTS_CHECKED + 1)
            .toList()
        if (segmentUris.isEmpty()) return null

        segmentUris.forEachIndexed { index, segmentUri ->
            val head = fetchSegmentHead(resolve(playlistUrl, segmentUri)) ?: return@forEachIndexed
            val end = parameterSetsEnd(head) ?: return@forEachIndexed
            // The first segment carries its own parameter sets: nothing to add.
            if (index == 0) return null
            val map = "#EXT-X-MAP:URI=\"$segmentUri\",BYTERANGE=\"$end@0\""
            val out = lines.toMutableList().apply { add(firstInf, map) }
            return out.joinToString("\n")
        }
        return null
    }

    /**
     * True once [head] holds a complete set of parameter sets, the last one followed by another
     * NAL unit, so no more of it is needed.
     */
    fun isSegmentHeadConclusive(head: ByteArray): Boolean = parameterSetsEnd(head, requireFollowingNal = true) != null

    /**
     * Bytes of [head] up to the end of its parameter sets (rounded up to whole TS packets when
     * [head] is MPEG-TS), or null when it lacks SPS+PPS (H.264) and VPS+SPS+PPS (HEVC). With
     * [requireFollowingNal], parameter sets that run to the end of [head] don't count yet.
     */
    private fun parameterSetsEnd(head: ByteArray, requireFollowingNal: Boolean = false): Int? {
        var avcSps = false
        var avcPps = false
        var hevcVps = false
        var hevcSps = false
        var hevcPps = false
        var i = 0
        while (i + 3 < head.size) {
            if (head[i].toInt() == 0 && head[i + 1].toInt() == 0 && head[i + 2].toInt() == 1) {
                val nal = head[i + 3].toInt() and 0xFF
                when (nal and 0x1F) {
                    7 -> avcSps = true
                    8 -> avcPps = true
                }
                when ((nal shr 1) and 0x3F) {
                    32 -> hevcVps = true
                    33 -> hevcSps = true
                    34 -> hevcPps = true
                }
                if ((avcSps && avcPps) || (hevcVps && hevcSps && hevcPps)) {
                    // The last parameter set ends at the next start code (or the end of the head).
                    var end = i + 4
                    while (end + 2 < head.size &&
                        !(head[end].toInt() == 0 && head[end + 1].toInt() == 0 && head[end + 2].toInt() == 1)
                    ) end++
                    if (end + 2 >= head.size) {
                        if (requireFollowingNal) return null
                        end = head.size
                    }
                    if ((head[0].toInt() and 0xFF) == TS_SYNC_BYTE) {
                        end = ((end + TS_PACKET_SIZE - 1) / TS_PACKET_SIZE) * TS_PACKET_SIZE
                    }
                    return minOf(end, head.size)
                }
                i += 3
            } else {
                i++
            }
        }
        return null
    }

    private fun resolve(playlistUrl: String, segmentUri: String): String =
        runCatching { URI(playlistUrl).resolve(segmentUri).toString() }.getOrDefault(segmentUri)
}
