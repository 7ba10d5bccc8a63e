/*
 * Builds a small Matroska file in memory from hand-made elements and serves it from a
 * MockWebServer that honours byte ranges. It then checks that EmbeddedSubtitleTimelineLoader.load
 * reads the subtitle track's cue points from the file's index. element() and uint() produce the
 * byte layout, and matroska() assembles the head, the index and a seek entry that points at the
 * index. A second server that ignores ranges checks the null result.
 */
package com.sysalin.tv.ui.screens.player.autosync

import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EmbeddedSubtitleTimelineLoaderTest {
    private fun element(id: Long, vararg children: ByteArray): ByteArray {
        val payload = ByteArrayOutputStream().apply { children.forEach { write(it) } }.toByteArray()
        val out = ByteArrayOutputStream()
        // BigInteger adds a zero sign byte when the top bit is set, so 0xAE becomes [00, AE];
        // dropping the leading zeros leaves the bare id bytes.
        val idBytes = java.math.BigInteger.valueOf(id).toByteArray().dropWhile { it == 0.toByte() }
        idBytes.forEach { out.write(it.toInt()) }
        out.write(0x01) // 8-byte size
        // Seven bytes follow the 0x01 marker and hold the size big-endian.
        for (shift in 48 downTo 0 step 8) out.write((payload.size.toLong() shr shift).toInt() and 0xFF)
        out.write(payload)
        return out.toByteArray()
    }

    /**
     * Every value takes eight bytes, whatever its magnitude.
     */
    private fun uint(id: Long, value: Long): ByteArray =
        element(id, ByteArray(8) { (value shr (56 - it * 8)).toByte() })

    /** A Matroska head (seek head, info, one video and one subtitle track) and its cue index. */
    private fun matroska(): ByteArray {
        val info = element(0x1549A966, uint(0x2AD7B1, 1_000_000))
        val tracks = element(
            0x1654AE6B,
            element(0xAE, uint(0xD7, 1), uint(0x83, 1)),
            element(0xAE, uint(0xD7, 3), uint(0x83, 0x11)),
        )
        fun point(time: Long, track: Long, duration: Long?) = element(
            0xBB, uint(0xB3, time),
            element(0xB7, *listOfNotNull(uint(0xF7, track), duration?.let { uint(0xB2, it) }).toTypedArray()),
        )
        // The index lists track 3 at 5,000 ms before its point at 1,000 ms, and only one point
        // carries a duration.
        val cues = element(
            0x1C53BB6B,
            point(0, 1, null), point(5_000, 3, 1_200), point(1_000, 3, null), point(9_000, 1, null),
        )
        // Because uint is fixed width, a seek head built with zero values is the same size as the
        // real one, so this measures it before the index offset is known.
        val seekHeadSize = element(0x114D9B74, element(0x4DBB, uint(0x53AB, 0), uint(0x53AC, 0))).size
        val seekHead = element(
            0x114D9B74,
            element(0x4DBB, uint(0x53AB, 0x1C53BB6B), uint(0x53AC, (seekHeadSize + info.size + tracks.size).toLong())),
        )
        return element(0x1A45DFA3) + element(0x18538067, seekHead, info, tracks, cues)
    }

    @Test
    fun subtitleCuesAreReadFromTheMatroskaIndexWithRangeRequests() = runBlocking {
        val file = matroska()
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The loader must send a Range header, because `!!` fails without one; the end is
                // clamped to the file's last byte.
                val (from, to) = request.getHeader("Range")!!.removePrefix("bytes=").split('-').map { it.toLong() }
                val end = minOf(to, file.size - 1L)
                return MockResponse().setResponseCode(206)
                    .setHeader("Content-Range", "bytes $from-$end/${file.size}")
                    .setBody(Buffer().write(file.copyOfRange(from.toInt(), end.toInt() + 1)))
            }
        }
        server.start()
        try {
            val timeline = EmbeddedSubtitleTimelineLoader.load(server.url("/movie.mkv").toString(), emptyMap())!!
            val track = timeline.tracks.single()
            assertEquals("mkv:3", track.key)
            // Only track 3's points come back, in time order, and the point without a duration
            // ends at 3,000 ms.
            assertEquals(listOf(1_000L to 3_000L, 5_000L to 6_200L), track.cues.map { it.startTimeMs to it.endTimeMs })
        } finally {
            server.shutdown()
        }
        // A server that ignores ranges and is not Matroska gives no timeline.
        val plain = MockWebServer().apply { enqueue(MockResponse().setBody("not a video")); start() }
        try {
            assertNull(EmbeddedSubtitleTimelineLoader.load(plain.url("/movie.mp4").toString(), emptyMap()))
        } finally {
            plain.shutdown()
        }
    }
}
