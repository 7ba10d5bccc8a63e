/*
 * Drives the whole retime search: findTimelineRetime downloads the selected subtitle from a mock
 * server, matches it against the cues recorded in EmbeddedSubtitleCueStore for the same source
 * URL, and reports why it gave up through onOutcome. The first test checks that a shifted SRT is
 * aligned and that a second call with the same URLs is answered from the first result without
 * another download. The second test checks the outcomes for a subtitle that cannot be fetched and
 * for a source with no reference cues.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class AutomaticSubtitleSyncSearchTest {
    private val server = MockWebServer()

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Splits milliseconds into an SRT timestamp, so 3,723,004 ms gives 01:02:03,004.
     */
    private fun srtTime(ms: Long) = "%02d:%02d:%02d,%03d".format(ms / 3_600_000, ms / 60_000 % 60, ms / 1_000 % 60, ms % 1_000)

    @Test
    fun selectedSrtIsAlignedToTheObservedEmbeddedTrackThenReused() = runBlocking {
        // The nanoTime suffix gives each run its own source URL in EmbeddedSubtitleCueStore, which
        // is a process-wide object.
        val sourceUrl = "https://video.test/movie-${System.nanoTime()}.mkv"
        val starts = (0 until 60).map { i -> 20_000L + i * 3_100L + (i * i * 53L) % 1_700L }
        starts.forEach { EmbeddedSubtitleCueStore.add(sourceUrl, 3, SubtitleSyncCue(it, it + 1_400L)) }
        // Each SRT cue is written at start - shiftMs, which is 1,800 ms later than the recorded
        // cue, so aligning it takes an intercept of -1,800 ms.
        val shiftMs = -1_800L
        val srt = starts.mapIndexed { i, start ->
            "${i + 1}\n${srtTime(start - shiftMs)} --> ${srtTime(start - shiftMs + 1_400L)}\nLine $i\n"
        }.joinToString("\n")
        server.enqueue(MockResponse().setBody(srt))
        val selectedUrl = server.url("/sub.srt").toString()
        val outcomes = mutableListOf<AutoSyncAnalysisOutcome?>()

        val first = AutomaticSubtitleSync.findTimelineRetime(sourceUrl, selectedUrl, emptyMap(), language = "en", onOutcome = { outcomes += it })
        val second = AutomaticSubtitleSync.findTimelineRetime(sourceUrl, selectedUrl, emptyMap(), language = "en")

        assertNotNull(first)
        assertFalse(first!!.reused)
        assertEquals(shiftMs.toDouble(), first.timeline.alignmentInterceptMs, 1.0)
        // A successful search calls onOutcome once, with null.
        assertEquals(listOf<AutoSyncAnalysisOutcome?>(null), outcomes)
        assertTrue(second!!.reused)
        // The second call got its result without a second download.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun missingSubtitleAndMissingReferenceGiveTheirOutcomes() = runBlocking {
        val sourceUrl = "https://video.test/other-${System.nanoTime()}.mkv"
        (0 until 40).forEach { EmbeddedSubtitleCueStore.add(sourceUrl, 2, SubtitleSyncCue(it * 4_000L, it * 4_000L + 1_000L)) }
        server.enqueue(MockResponse().setResponseCode(404))
        var outcome: AutoSyncAnalysisOutcome? = null

        // The 404 enqueued above answers this download.
        val unavailable = AutomaticSubtitleSync.findTimelineRetime(sourceUrl, server.url("/gone.srt").toString(), emptyMap(), onOutcome = { outcome = it })
        assertNull(unavailable)
        assertEquals(AutoSyncAnalysisOutcome.SUBTITLE_UNAVAILABLE, outcome)

        // A source with no observed cues and no readable index has nothing to sync against.
        val noTracks = AutomaticSubtitleSync.findTimelineRetime("file:///none.mp4", server.url("/x.srt").toString(), emptyMap(), onOutcome = { outcome = it })
        assertNull(noTracks)
        assertEquals(AutoSyncAnalysisOutcome.NO_SUBTITLE_TRACKS, outcome)
    }
}
