/*
 * Wraps an upstream DataSource so that a playlist opened from position zero is read whole, has a
 * dangling final variant line dropped, and is passed to HlsParameterSetInit, which can read
 * segment heads through new upstream sources. The rewritten text, or the repaired body if no
 * result arrives within the time limit, is served from memory by read. Other requests pass
 * straight through to upstream. Call open before read; close clears the buffer.
 */
package com.sysalin.tv.ui.screens.player

import android.net.Uri
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Serves HLS playlists after passing them through [HlsPlaylistRepair] and [HlsParameterSetInit].
 */
@OptIn(UnstableApi::class)
internal class HlsParameterSetInitDataSource(
    private val upstream: DataSource,
    private val createSegmentSource: () -> DataSource,
) : DataSource {

    /**
     * Each source gets its own upstream, plus the factory's method for making separate sources for
     * segment probes.
     */
    class Factory(
        private val upstreamFactory: DataSource.Factory,
    ) : DataSource.Factory {
        override fun createDataSource(): DataSource =
            HlsParameterSetInitDataSource(
                upstream = upstreamFactory.createDataSource(),
                createSegmentSource = upstreamFactory::createDataSource,
            )
    }

    /**
     * When this is non-null, read serves these bytes instead of reading from upstream.
     */
    private var playlist: ByteArray? = null
    private var playlistReadPosition = 0

    override fun addTransferListener(transferListener: TransferListener) =
        upstream.addTransferListener(transferListener)

    override fun open(dataSpec: DataSpec): Long {
        // Clearing this stops a reused instance from serving the previous request's playlist.
        playlist = null
        playlistReadPosition = 0

        val length = upstream.open(dataSpec)
        // Only whole playlists read from the start are rewritten. Ranged or non-playlist requests
        // keep upstream's length and are read straight from upstream.
        if (dataSpec.position != 0L || !isPlaylist(dataSpec.uri, upstream.responseHeaders)) return length

        // readAll drains upstream to the end of input; upstream stays open until close.
        val body = HlsPlaylistRepair.dropDanglingVariant(readAll(upstream))
        // The URI that upstream reports is preferred, with the requested URI as the fallback.
        val url = (upstream.uri ?: dataSpec.uri).toString()
        val repaired = resultWithin(CHECK_TIMEOUT_MS) {
            HlsParameterSetInit.withParameterSetInit(
                playlist = body.toString(Charsets.UTF_8),
                playlistUrl = url,
                fetchSegmentHead = ::fetchSegmentHead,
            )
        }
        if (repaired != null) Log.i(TAG, "Added an SPS/PPS init segment to $url")

        // The reported length is the size of the bytes actually served, so a 1,000-byte body
        // rewritten to 1,200 bytes reports 1,200.
        return (repaired?.toByteArray(Charsets.UTF_8) ?: body)
            .also { playlist = it }.size.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        // With no buffered playlist, reads are delegated to upstream.
        val body = playlist ?: return upstream.read(buffer, offset, length)
        if (length == 0) return 0
        val bytesRemaining = body.size - playlistReadPosition
        if (bytesRemaining <= 0) return C.RESULT_END_OF_INPUT

        val n = minOf(length, bytesRemaining)
        body.copyInto(buffer, offset, playlistReadPosition, playlistReadPosition + n)
        playlistReadPosition += n
        return n
    }

    override fun getUri(): Uri? = upstream.uri

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    override fun close() {
        playlist = null
        upstream.close()
    }

    /** Reads the start of a segment through a separate data source. */
    private fun fetchSegmentHead(url: String): ByteArray? {
        // A fresh source is used because upstream is already open on the playlist.
        val source = createSegmentSource()
        return try {
            source.open(
                DataSpec.Builder()
                    .setUri(Uri.parse(url))
                    .setLength(SEGMENT_HEAD_LIMIT_BYTES.toLong())
                    .build(),
            )
            val head = ByteArrayOutputStream()
            val chunk = ByteArray(SEGMENT_HEAD_STEP_BYTES)
            // Reads are done in steps of at most 4,096 bytes, up to 64 KiB in total, and stop
            // early at the end of input or once the head is conclusive. For example, at 63,000
            // bytes the next request is min(4096, 2536) = 2,536.
            while (head.size() < SEGMENT_HEAD_LIMIT_BYTES) {
                val read = source.read(
                    chunk,
                    0,
                    minOf(SEGMENT_HEAD_STEP_BYTES, SEGMENT_HEAD_LIMIT_BYTES - head.size()),
                )
                if (read == C.RESULT_END_OF_INPUT) break
                head.write(chunk, 0, read)
                if (HlsParameterSetInit.isSegmentHeadConclusive(head.toByteArray())) break
            }
            head.toByteArray()
        } catch (e: IOException) {
            Log.w(TAG, "Could not read the start of $url", e)
            null
        } finally {
            // Errors from close are swallowed so they cannot replace the result or the null.
            runCatching { source.close() }
        }
    }

    private companion object {
        private const val TAG = "HlsParameterSetInit"
        private const val CHECK_TIMEOUT_MS = 3000L
        // Upper bound on how much of a segment is read
        private const val SEGMENT_HEAD_LIMIT_BYTES = 64 * 1024
        private const val SEGMENT_HEAD_STEP_BYTES = 4096

        /**
         * The path extension is checked case-insensitively; otherwise any Content-Type value
         * containing mpegurl counts as a playlist.
         */
        fun isPlaylist(uri: Uri, headers: Map<String, List<String>>): Boolean {
            val path = uri.path.orEmpty().lowercase()
            if (path.endsWith(".m3u8") || path.endsWith(".m3u")) return true
            return headers.any { (name, values) ->
                name.equals("Content-Type", ignoreCase = true) &&
                    values.any { it.contains("mpegurl", ignoreCase = true) }
            }
        }

        /**
         * Reads until the end of input with no size limit.
         */
        fun readAll(source: DataSource): ByteArray {
            val output = ByteArrayOutputStream()
            val chunk = ByteArray(16 * 1024)
            while (true) {
                val read = source.read(chunk, 0, chunk.size)
                if (read == C.RESULT_END_OF_INPUT) break
                output.write(chunk, 0, read)
            }
            return output.toByteArray()
        }
    }
}
