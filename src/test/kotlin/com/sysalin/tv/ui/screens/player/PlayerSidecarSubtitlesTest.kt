package com.sysalin.tv.ui.screens.player

import androidx.media3.common.MimeTypes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PlayerSidecarSubtitlesTest {

    @Test
    fun addonSubtitleBodyIsSniffedAndParsedWhateverItsUrlSays() {
        // A WebVTT body behind a .srt URL, with a byte-order mark in front.
        val body = "\uFEFFWEBVTT\n\n00:00:01.000 --> 00:00:02.500\nHello\n\n00:00:03.000 --> 00:00:04.000\nWorld\n"
        val parsed = parseSidecarTimedCuesRobust(body, "https://subs.example/title.srt")

        assertEquals(MimeTypes.TEXT_VTT, parsed.effectiveMime)
        assertEquals(listOf(1_000_000L, 3_000_000L), parsed.cues.map { it.startTimeUs })
        assertEquals("Hello", parsed.cues.first().cues.single().text.toString())

        // A cue is on screen from its start up to, not including, its end.
        assertEquals(listOf("Hello"), collectActiveSidecarCues(parsed.cues, 1_000_000L).map { it.text.toString() })
        assertEquals(emptyList<String>(), collectActiveSidecarCues(parsed.cues, 2_500_000L).map { it.text.toString() })
    }
}
