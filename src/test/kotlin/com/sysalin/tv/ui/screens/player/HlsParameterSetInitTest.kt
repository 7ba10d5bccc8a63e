package com.sysalin.tv.ui.screens.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSourceUtil
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HlsParameterSetInitTest {

    /** Serves fixed bytes per URL, as much as there is, like an HTTP source. */
    private class MapSource(private val files: Map<String, ByteArray>) : DataSource {
        private var inner: ByteArrayDataSource? = null
        private var uri: Uri? = null
        override fun addTransferListener(transferListener: TransferListener) = Unit
        override fun open(dataSpec: DataSpec): Long {
            uri = dataSpec.uri
            val source = ByteArrayDataSource(files.getValue(dataSpec.uri.toString())).also { inner = it }
            return source.open(dataSpec.buildUpon().setLength(C.LENGTH_UNSET.toLong()).build())
        }
        override fun read(buffer: ByteArray, offset: Int, length: Int) = inner!!.read(buffer, offset, length)
        override fun getUri(): Uri? = uri
        override fun getResponseHeaders(): Map<String, List<String>> = emptyMap()
        override fun close() { inner?.close(); inner = null }
    }

    /** Two 188-byte TS packets whose payloads hold [nals] (each a NAL header byte and one data byte). */
    private fun tsHead(vararg nals: Int): ByteArray {
        val bytes = ByteArray(376) { 0xFF.toByte() }
        bytes[0] = 0x47; bytes[188] = 0x47
        var at = 4
        for (nal in nals) {
            byteArrayOf(0, 0, 0, 1, nal.toByte(), 0x10).copyInto(bytes, at)
            at += 6
        }
        // The picture data continues into the second packet.
        byteArrayOf(0, 0, 1, 0x65, 0x10).copyInto(bytes, 192)
        return bytes
    }

    private fun serve(files: Map<String, ByteArray>): String {
        val source = HlsParameterSetInitDataSource.Factory { MapSource(files) }.createDataSource()
        source.open(DataSpec(Uri.parse(PLAYLIST_URL)))
        return try { String(DataSourceUtil.readToEnd(source)) } finally { source.close() }
    }

    @Test
    fun laterSegmentsParameterSetsBecomeTheInitSegmentOnlyWhenTheFirstLacksThem() {
        val playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\nseg1.ts\n#EXTINF:6.0,\nseg2.ts\n#EXT-X-ENDLIST"
        val sliceOnly = tsHead(0x01)
        val withSpsPps = tsHead(0x67, 0x68, 0x65)

        // Segment 1 starts mid-GOP; segment 2's head up to its SPS/PPS (one TS packet) is mapped.
        assertEquals(
            "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MAP:URI=\"seg2.ts\",BYTERANGE=\"188@0\"\n" +
                "#EXTINF:6.0,\nseg1.ts\n#EXTINF:6.0,\nseg2.ts\n#EXT-X-ENDLIST",
            serve(mapOf(PLAYLIST_URL to playlist.toByteArray(), "$BASE/seg1.ts" to sliceOnly, "$BASE/seg2.ts" to withSpsPps)),
        )
        // A first segment with its own parameter sets, or no segment with any: served unchanged.
        assertEquals(playlist, serve(mapOf(PLAYLIST_URL to playlist.toByteArray(), "$BASE/seg1.ts" to withSpsPps, "$BASE/seg2.ts" to sliceOnly)))
        assertEquals(playlist, serve(mapOf(PLAYLIST_URL to playlist.toByteArray(), "$BASE/seg1.ts" to sliceOnly, "$BASE/seg2.ts" to sliceOnly)))
    }

    private companion object {
        const val BASE = "https://cdn.test/live"
        const val PLAYLIST_URL = "$BASE/index.m3u8"
    }
}
