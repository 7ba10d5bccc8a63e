/*
 * Builds a subtitle timeline for a source. It prefers cues recorded during playback, then a cached
 * result, then the Matroska cue index fetched over HTTP. loadMatroskaCueIndex reads the first 256
 * KiB and walks the EBML header and the Segment's top-level elements up to the first Cluster. This
 * finds the timestamp scale, the subtitle track numbers and where Tracks and Cues sit, and
 * fetchElement loads those elements by range when needed. Every range request of one load shares a
 * single RangeStats budget for time and bytes. readElement, readVint, children and readUInt parse
 * EBML straight from the returned byte arrays.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.PlayerMediaSourceFactory
import com.sysalin.tv.ui.screens.player.PlayerPlaybackNetworking
import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request

/**
 * Finds the embedded subtitle timeline of a source: the cues the player's extractors have seen
 * ([EmbeddedSubtitleCueStore]), else the Matroska cue index (the Cues element lists the start of
 * each indexed subtitle block), read with a few HTTP range requests.
 */
object EmbeddedSubtitleTimelineLoader {
    /**
     * These limits apply per load: the size of the head fetch, the cap on bytes across all range
     * requests together, and the cap on elapsed time.
     */
    private const val HEAD_BYTES = 256 * 1024
    private const val BYTE_BUDGET = 16L * 1024 * 1024
    private const val TIME_BUDGET_MS = 20_000L
    /** Index entries carry no end unless CueDuration is written; a typical line length stands in. */
    private const val DEFAULT_CUE_DURATION_MS = 2_000L

    private const val ID_EBML = 0x1A45DFA3L
    private const val ID_SEGMENT = 0x18538067L
    private const val ID_SEEK_HEAD = 0x114D9B74L
    private const val ID_SEEK = 0x4DBBL
    private const val ID_SEEK_ID = 0x53ABL
    private const val ID_SEEK_POSITION = 0x53ACL
    private const val ID_INFO = 0x1549A966L
    private const val ID_TIMESTAMP_SCALE = 0x2AD7B1L
    private const val ID_TRACKS = 0x1654AE6BL
    private const val ID_TRACK_ENTRY = 0xAEL
    private const val ID_TRACK_NUMBER = 0xD7L
    private const val ID_TRACK_TYPE = 0x83L
    private const val ID_CUES = 0x1C53BB6BL
    private const val ID_CUE_POINT = 0xBBL
    private const val ID_CUE_TIME = 0xB3L
    private const val ID_CUE_TRACK_POSITIONS = 0xB7L
    private const val ID_CUE_TRACK = 0xF7L
    private const val ID_CUE_DURATION = 0xB2L
    private const val TRACK_TYPE_SUBTITLE = 0x11L

    class RangeResponse(val bytes: ByteArray, val total: Long?)

    /**
     * Keeps only the first byte and the total; the end of the range is dropped.
     */
    class ContentRange(val start: Long, val total: Long?)

    /** Time and byte budget shared by the range requests of one load. */
    class RangeStats(private val startedAtMs: Long, private val timeBudgetMs: Long, private val byteBudget: Long) {
        /**
         * Volatile because the count may be read and written from different threads.
         */
        @Volatile
        var bytesDownloaded: Long = 0L

        /**
         * The result goes negative once the time is spent. Started at 1000 with a 20 000 ms
         * budget, at 6000 it gives 15 000.
         */
        fun remainingBudgetMs(): Long = timeBudgetMs - (System.currentTimeMillis() - startedAtMs)

        fun remainingByteBudget(): Long = byteBudget - bytesDownloaded
    }

    class PendingIndexedCue(val startTimeMs: Long, val durationMs: Long?)

    /**
     * Holds the id with its marker, the offset of the element's data within the buffer, and the
     * data size in bytes.
     */
    private class Element(val id: Long, val dataStart: Int, val size: Long)

    /**
     * Caches successful loads per source key. Failures return null without being stored, so the
     * next call tries again.
     */
    private val loaded = ConcurrentHashMap<String, IndexedEmbeddedTimeline>()

    /** The timeline of [key] (the source URL); null when the source has none that can be read. */
    suspend fun load(key: String, headers: Map<String, String>): IndexedEmbeddedTimeline? {
        /**
         * Recorded cues are checked first on every call, so they take precedence even over a
         * cached index.
         */
        EmbeddedSubtitleCueStore.timeline(key)?.let { return it }
        loaded[key]?.let { return it }
        /**
         * Only http and https URLs can be fetched by range; any other key ends here with null.
         */
        if (!key.startsWith("http://") && !key.startsWith("https://")) return null
        return try {
            loadAndCacheLoaded(key, headers).also { loaded[key] = it }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A source that is not Matroska, has no index or is cut short has no timeline here.
            null
        }
    }

    /** "bytes 0-99/5000" gives start 0, total 5000; "bytes 0-99/ *" gives no total. */
    fun parseContentRange(value: String?): ContentRange? {
        val spec = value?.trim()?.removePrefix("bytes")?.trim() ?: return null
        val slash = spec.indexOf('/')
        val dash = spec.indexOf('-')
        if (slash < 0 || dash < 0 || dash > slash) return null
        val start = spec.substring(0, dash).trim().toLongOrNull() ?: return null
        return ContentRange(start, spec.substring(slash + 1).trim().toLongOrNull())
    }

    suspend fun loadMatroskaCueIndex(url: String, headers: Map<String, String>): IndexedEmbeddedTimeline {
        val stats = RangeStats(System.currentTimeMillis(), TIME_BUDGET_MS, BYTE_BUDGET)
        // The head is the only fetch made with both the partial-content check and the exact-length
        // check turned off.
        val head = fetchRange(url, headers, 0L, HEAD_BYTES, requirePartialContent = false, requireExactLength = false, stats)
            ?: throw IOException("No head range")
        val bytes = head.bytes
        // The file must open with the EBML header followed directly by the Segment; anything else
        // throws.
        val ebml = readElement(bytes, 0) ?: throw IOException("Not EBML")
        if (ebml.id != ID_EBML) throw IOException("Not Matroska")
        val segment = readElement(bytes, (ebml.dataStart + ebml.size).toInt()) ?: throw IOException("No segment")
        if (segment.id != ID_SEGMENT) throw IOException("No segment")
        // SeekPosition values count from the start of the Segment's data, so adding segmentStart
        // turns them into file offsets.
        val segmentStart = segment.dataStart.toLong()

        // The default is one million ns per tick, so times are already in milliseconds unless Info
        // sets another scale.
        var timestampScaleNs = 1_000_000L
        var tracksPosition: Long? = null
        var cuesPosition: Long? = null
        val subtitleTracks = LinkedHashSet<Long>()
        var position = segment.dataStart
        // An element that runs past the end of the head stops the walk, so its contents are never
        // parsed from the head.
        while (position < bytes.size) {
            val element = readElement(bytes, position) ?: break
            val end = element.dataStart + element.size
            if (end > bytes.size) break
            when (element.id) {
                // Each Seek pairs an element id with a position, and only the entries for Cues and
                // Tracks are kept.
                ID_SEEK_HEAD -> children(bytes, element).filter { it.id == ID_SEEK }.forEach { seek ->
                    val fields = children(bytes, seek)
                    val id = fields.firstOrNull { it.id == ID_SEEK_ID }?.let { readUInt(bytes, it) }
                    val at = fields.firstOrNull { it.id == ID_SEEK_POSITION }?.let { readUInt(bytes, it) }
                    if (id == ID_CUES) cuesPosition = at
                    if (id == ID_TRACKS) tracksPosition = at
                }
                ID_INFO -> children(bytes, element).firstOrNull { it.id == ID_TIMESTAMP_SCALE }
                    ?.let { timestampScaleNs = readUInt(bytes, it) }
                ID_TRACKS -> subtitleTracks += subtitleTrackNumbers(bytes, element)
                // A Cues element found in the head is recorded only as a position and fetched
                // again whole below.
                ID_CUES -> cuesPosition = position - segmentStart
            }
            if (element.id == 0x1F43B675L) break // first Cluster: the head is over
            position = end.toInt()
        }
        // Tracks outside the head are fetched through the SeekHead position; without that position
        // the load fails.
        if (subtitleTracks.isEmpty()) {
            val at = tracksPosition ?: throw IOException("No tracks")
            val tracks = fetchElement(url, headers, segmentStart + at, stats)
            readElement(tracks, 0)?.takeIf { it.id == ID_TRACKS }?.let { subtitleTracks += subtitleTrackNumbers(tracks, it) }
        }
        // With no subtitle tracks the result is an empty timeline, returned before the Cues fetch
        // is made.
        if (subtitleTracks.isEmpty()) return IndexedEmbeddedTimeline(emptyList())
        val cues = fetchElement(url, headers, segmentStart + (cuesPosition ?: throw IOException("No cue index")), stats)
        val cuesElement = readElement(cues, 0)?.takeIf { it.id == ID_CUES } ?: throw IOException("No cue index")
        val pending = HashMap<Long, MutableList<PendingIndexedCue>>()
        for (point in children(cues, cuesElement)) {
            if (point.id != ID_CUE_POINT) continue
            val fields = children(cues, point)
            val time = fields.firstOrNull { it.id == ID_CUE_TIME }?.let { readUInt(cues, it) } ?: continue
            // One cue point may list several tracks, and each subtitle track among them gets its
            // own entry at the same time.
            for (positions in fields.filter { it.id == ID_CUE_TRACK_POSITIONS }) {
                val trackFields = children(cues, positions)
                val track = trackFields.firstOrNull { it.id == ID_CUE_TRACK }?.let { readUInt(cues, it) } ?: continue
                if (track !in subtitleTracks) continue
                val duration = trackFields.firstOrNull { it.id == ID_CUE_DURATION }?.let { readUInt(cues, it) }
                // CueTime and CueDuration count in ticks. With scale 1 000 000 a CueTime of 65 000
                // is 65 000 ms; with scale 100 000 it is 6500 ms.
                pending.getOrPut(track) { ArrayList() } += PendingIndexedCue(
                    startTimeMs = time * timestampScaleNs / 1_000_000L,
                    durationMs = duration?.let { it * timestampScaleNs / 1_000_000L },
                )
            }
        }
        // Tracks keep the insertion order of subtitleTracks, and a track the index never mentions
        // is left out. sampled is false because the cues come from the whole Cues element, not
        // from what playback has read.
        return IndexedEmbeddedTimeline(
            subtitleTracks.mapNotNull { track ->
                val trackCues = pending[track]?.sortedWith(SubtitleCueTimelineOrder()) ?: return@mapNotNull null
                ReferenceTrack(
                    key = "mkv:$track",
                    cues = trackCues.map {
                        SubtitleSyncCue(it.startTimeMs, it.startTimeMs + (it.durationMs ?: DEFAULT_CUE_DURATION_MS))
                    },
                    sampled = false,
                )
            },
        )
    }

    /**
     * Returns only the TrackEntries whose TrackType is subtitle and that carry a TrackNumber.
     */
    private fun subtitleTrackNumbers(bytes: ByteArray, tracks: Element): List<Long> =
        children(bytes, tracks).filter { it.id == ID_TRACK_ENTRY }.mapNotNull { entry ->
            val fields = children(bytes, entry)
            val type = fields.firstOrNull { it.id == ID_TRACK_TYPE }?.let { readUInt(bytes, it) }
            if (type != TRACK_TYPE_SUBTITLE) return@mapNotNull null
            fields.firstOrNull { it.id == ID_TRACK_NUMBER }?.let { readUInt(bytes, it) }
        }

    /** Reads the whole element at [offset]: its header first, then its data. */
    private suspend fun fetchElement(url: String, headers: Map<String, String>, offset: Long, stats: RangeStats): ByteArray {
        // 12 bytes cover the longest header this parser reads: a 4-byte id plus an 8-byte size.
        val header = fetchRange(url, headers, offset, 12, requirePartialContent = true, requireExactLength = false, stats)
            ?: throw IOException("No range at $offset")
        val element = readElement(header.bytes, 0) ?: throw IOException("Bad element at $offset")
        // The full length is header plus data. A 4-byte id and a 4-byte size of 50 000 give
        // dataStart 8 and a length of 50 008, which is checked against the bytes left in the
        // budget before the second request.
        val length = element.dataStart + element.size
        if (length > stats.remainingByteBudget()) throw IOException("Element too large")
        return fetchRange(url, headers, offset, length.toInt(), requirePartialContent = true, requireExactLength = true, stats)?.bytes
            ?: throw IOException("No range at $offset")
    }

    private suspend fun fetchRange(
        url: String,
        headers: Map<String, String>,
        start: Long,
        length: Int,
        requirePartialContent: Boolean,
        requireExactLength: Boolean,
        stats: RangeStats,
    ): RangeResponse? {
        val request = Request.Builder().url(url).apply {
            PlayerMediaSourceFactory.sanitizeHeaders(headers).forEach { (name, value) -> header(name, value) }
            // The Range end is inclusive, so start 0 and length 262 144 ask for bytes=0-262143.
            // header() replaces any Range left in the sanitized headers.
            header("Range", "bytes=$start-${start + length - 1}")
        }.build()
        val call = PlayerPlaybackNetworking.playbackHttpClient.newCall(request)
        // enqueue runs the call asynchronously, and the coroutine stays suspended until
        // RangeCallback resumes it. The cancellation handler is installed before the call is
        // enqueued.
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation(CallCancellation(call))
            call.enqueue(RangeCallback(continuation, requirePartialContent, start, length, stats, requireExactLength))
        }
    }

    private fun children(bytes: ByteArray, parent: Element): List<Element> {
        val result = ArrayList<Element>()
        var position = parent.dataStart
        // Children are read up to the parent's end or the buffer's end, whichever comes first. A
        // child whose data runs past the buffer is still listed, and an unreadable header ends the
        // list.
        val end = minOf(bytes.size.toLong(), parent.dataStart + parent.size).toInt()
        while (position < end) {
            val element = readElement(bytes, position) ?: break
            result += element
            position = (element.dataStart + element.size).toInt()
        }
        return result
    }

    /** An EBML element header: the id keeps its length marker, the size drops it. */
    private fun readElement(bytes: ByteArray, offset: Int): Element? {
        val id = readVint(bytes, offset, keepMarker = true) ?: return null
        val size = readVint(bytes, offset + id.second, keepMarker = false) ?: return null
        return Element(id.first, offset + id.second + size.second, size.first)
    }

    private fun readVint(bytes: ByteArray, offset: Int, keepMarker: Boolean): Pair<Long, Int>? {
        if (offset >= bytes.size) return null
        val first = bytes[offset].toInt() and 0xFF
        if (first == 0) return null
        // The number of leading zero bits in the first byte gives the length. 0x1A has 27 leading
        // zeros in 32 bits, so its length is 4; 0x81 has 24, so its length is 1. A zero first byte
        // would need more than 8 bytes and is rejected.
        val length = Integer.numberOfLeadingZeros(first) - 23
        if (offset + length > bytes.size) return null
        // For sizes the marker is masked off: with length 1, 0x81 and 0x7F give a size of 1.
        var value = if (keepMarker) first.toLong() else (first and (0xFF shr length)).toLong()
        for (i in 1 until length) value = (value shl 8) or (bytes[offset + i].toLong() and 0xFF)
        return value to length
    }

    private fun readUInt(bytes: ByteArray, element: Element): Long {
        var value = 0L
        // Reads the data as a big-endian unsigned value. Bytes 0x0F 0x42 0x40 give 1 000 000, and
        // a zero-size element gives 0.
        for (i in 0 until element.size.toInt()) value = (value shl 8) or (bytes[element.dataStart + i].toLong() and 0xFF)
        return value
    }
}
