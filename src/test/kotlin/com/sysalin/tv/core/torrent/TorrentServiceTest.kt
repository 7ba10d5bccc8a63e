/*
 * Exercises the torrent service's state handling. attachStream records the current torrent and
 * stream, returns a generation and puts the state in Connecting. Engine events and stats reach the
 * service through EventCollector and StatsCollector, each built for one engine instance. The first
 * test feeds events by hand to show which ones change the state; the second streams a torrent
 * served by LocalServers and polls until stats and a failing lookup show up. Both tests end with
 * stopStream(shutdownEngine = true), which returns the state to Idle.
 */
package com.sysalin.tv.core.torrent

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sysalin.engine.SysalinEngine
import com.sysalin.engine.SysalinEngineStats
import com.sysalin.engine.SysalinEvent
import com.sysalin.engine.SysalinEventType
import com.sysalin.tv.stubs.server.LocalServers
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TorrentServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun engineEventsTurnIntoErrorsOnlyForTheCurrentTorrentAndStream() = runBlocking {
        val service = TorrentService(context, TorrentSettings(context))
        val engine = service.ensureEngine()
        val events = EventCollector(service, engine)
        // The returned generation ties later startup samples to this attach, which
        // updateConnectingIfCurrent checks.
        val generation = service.attachStream(torrentId = "t1", streamId = "s1", phase = "metadata")
        assertEquals(TorrentState.Connecting("metadata", 0L, 0L, 0, 0), service._state.value)

        // Neither an error for another torrent id nor one from a collector built on a different
        // engine instance changes the state.
        events.emit(SysalinEvent(SysalinEventType.TorrentError, torrentId = "t2", message = "other"))
        EventCollector(service, SysalinEngine())
            .emit(SysalinEvent(SysalinEventType.TorrentError, torrentId = "t1", message = "old engine"))
        assertTrue(service._state.value is TorrentState.Connecting)

        // An error for the current torrent on the current engine sets Error with the event's
        // message and clears statsJob.
        events.emit(SysalinEvent(SysalinEventType.TorrentError, torrentId = "t1", message = "no peers"))
        assertEquals(TorrentState.Error("no peers"), service._state.value)
        assertNull(service.statsJob)
        // A sample of the failed stream's startup no longer overwrites the error.
        service.updateConnectingIfCurrent(generation, TorrentState.Connecting("metadata", 1L, 1L, 1, 1))
        assertEquals(TorrentState.Error("no peers"), service._state.value)

        service.attachStream(torrentId = "t1", streamId = "s2", phase = "buffering")
        // Only the second StreamStopped, the one without a requestId, ends the stream. Its blank
        // message falls back to unknownErrorMessage(), and both current ids are cleared.
        events.emit(SysalinEvent(SysalinEventType.StreamStopped, requestId = "r1", streamId = "s2"))
        assertTrue(service._state.value is TorrentState.Connecting)
        events.emit(SysalinEvent(SysalinEventType.StreamStopped, streamId = "s2", message = " "))
        assertEquals(TorrentState.Error(service.unknownErrorMessage()), service._state.value)
        assertNull(service.currentTorrentId)
        assertNull(service.currentStreamId)

        // Stats from the current engine set cacheState to 10 used and 4 protected bytes. The 99
        // from a collector on another engine is dropped.
        StatsCollector(service, engine).emit(SysalinEngineStats(diskCacheUsedBytes = 10L, diskCacheProtectedBytes = 4L))
        StatsCollector(service, SysalinEngine()).emit(SysalinEngineStats(diskCacheUsedBytes = 99L))
        assertEquals(TorrentCacheState(10L, 4L), service.cacheState.value)

        service.stopStream(shutdownEngine = true)
        assertEquals(TorrentState.Idle, service._state.value)
        assertNull(service.engine)
    }

    @Test
    fun aTorrentOfTheLocalServersStreamsFromTheEngineWithItsStatsAndStops() = runBlocking {
        val url = LocalServers.start()
        try {
            val service = TorrentService(context, TorrentSettings(context))
            // The local catalogue's torrent of "Paper Planets".
            val hash = MessageDigest.getInstance("SHA-1").digest("sysalin:tt9900002".toByteArray()).joinToString("") { "%02x".format(it) }

            // startStream returns a local URL that serves the media file with an audio/wav content
            // type.
            val local = service.startStream(hash, 0)

            assertEquals("$url/addons/files/media/tt9900002.wav", local)
            OkHttpClient().newCall(Request.Builder().url(local!!).build()).execute().use { assertEquals("audio/wav", it.header("Content-Type")) }
            // One 5-second deadline covers both polling loops below.
            val deadline = System.currentTimeMillis() + 5_000
            // A sample counts only once some disk cache is in use and the Connecting state reports
            // exactly one seed.
            val sampled = { service.cacheState.value.usedBytes > 0L && (service._state.value as? TorrentState.Connecting)?.seedCount == 1 }
            while (!sampled() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertTrue(sampled())

            // A hash that no local torrent matches gives null at once, while the Error state
            // arrives later and is polled for.
            assertNull(service.startStream("0".repeat(40), null))
            while (service._state.value !is TorrentState.Error && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertEquals(TorrentState.Error("No peer has this torrent"), service._state.value)

            service.stopStream(shutdownEngine = true)
            assertEquals(TorrentState.Idle, service._state.value)
        } finally {
            LocalServers.stop()
        }
    }
}
