/*
 * Checks that FrameRateUtils can measure a frame rate over HTTP from the start of a stream. The
 * helpers build a small WebM in memory as nested elements. The file has a header, a segment with
 * an info element, one VP9 track that declares no frame rate, and one cluster of evenly spaced
 * blocks. MockWebServer serves it as a 206 response. The test checks the detected rate, the Range
 * and custom headers the probe sends, and that a probe told to stop makes no request.
 */
package com.sysalin.tv.core.player

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class FrameRateUtilsTest {

    /**
     * Writes an element as its ID, then a size field of 0x01 followed by seven size bytes, then
     * the payload.
     */
    private fun element(id: Long, payload: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        // BigInteger.toByteArray adds a leading zero byte when the top bit is set, for example
        // 0xE0 gives 00 E0. Dropping zero bytes keeps just the ID's own bytes.
        val idBytes = java.math.BigInteger.valueOf(id).toByteArray().dropWhile { it == 0.toByte() }
        out.write(idBytes.toByteArray())
        out.write(0x01) // 8-byte size
        // Shifts from 48 down to 0 write seven bytes, most significant first, completing the
        // 8-byte size that starts with 0x01.
        for (shift in 48 downTo 0 step 8) out.write((payload.size.toLong() shr shift).toInt() and 0xFF)
        out.write(payload)
        return out.toByteArray()
    }

    /**
     * Stores the value as two big-endian bytes, so it holds values up to 65,535. For example, 320
     * is written as 01 40.
     */
    private fun uint(id: Long, value: Int) = element(id, byteArrayOf((value shr 8).toByte(), value.toByte()))

    /** A WebM with one VP9 track (no declared frame rate) and [frames] blocks [stepMs] apart. */
    private fun webm(frames: Int, stepMs: Int): ByteArray {
        val header = element(0x1A45DFA3, element(0x4282, "webm".toByteArray()) + uint(0x4285, 2))
        val info = element(0x1549A966, element(0x2AD7B1, byteArrayOf(0x0F, 0x42, 0x40)))
        val video = element(0xE0, uint(0xB0, 320) + uint(0xBA, 240))
        val track = element(0xAE, uint(0xD7, 1) + uint(0x73C5, 1) + uint(0x83, 1) + element(0x86, "V_VP9".toByteArray()) + video)
        var cluster = uint(0xE7, 0)
        for (i in 0 until frames) {
            // Block timestamps are 0, stepMs, 2×stepMs and so on. With 12 frames 40 ms apart the
            // last is 440, written as the two bytes 01 B8.
            val t = i * stepMs
            cluster += element(0xA3, byteArrayOf(0x81.toByte(), (t shr 8).toByte(), t.toByte(), 0x80.toByte(), 1, 2, 3, 4))
        }
        val segmentBody = info + element(0x1654AE6B, track) + element(0x1F43B675, cluster)
        return header + element(0x18538067, segmentBody)
    }

    @Test
    fun okHttpProbeWorksOutTheFrameRateFromTheStreamHeadAndStopsWhenAsked() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(206).setBody(Buffer().write(webm(frames = 12, stepMs = 40))))
            val url = server.url("/movie.webm").toString()

            val detection = FrameRateUtils.detectFrameRateWithOkHttpProbe(
                context, url, mapOf("X-Token" to "t1"), "video/webm", "movie.webm", shouldStop = { false },
            )
            // 12 frames 40 ms apart: 25 fps. Only the head is asked for, with the stream's headers.
            assertEquals(25f, detection.frameRate!!, 0.01f)
            // Reads the one request the first probe made, to check its headers.
            val request = server.takeRequest()
            // The probe asks for only the first PROBE_BYTES bytes, from 0 to PROBE_BYTES − 1.
            assertEquals("bytes=0-${FrameRateUtils.PROBE_BYTES - 1}", request.getHeader("Range"))
            assertEquals("t1", request.getHeader("X-Token"))

            // A superseded preflight stops before any request.
            val stopped = FrameRateUtils.detectFrameRateWithOkHttpProbe(
                context, url, emptyMap(), "video/webm", "movie.webm", shouldStop = { true },
            )
            assertNull(stopped.frameRate)
            // The count is still 1, from the first probe, which shows the stopped probe never
            // reached the server.
            assertEquals(1, server.requestCount)
        }
    }
}
