/*
 * Covers the live-TV pieces around KinoHubLive. These are the channel screen restoring focus after
 * playback, the shared EPG URL, and XMLTV parsing into a per-channel guide with now-playing and
 * catch-up links. They also include merging playlists into ranked, classified channels with probe
 * statuses. The guide test assigns the parsed guide to KinoHubLiveEpg.guide before calling
 * KinoHubLiveGuide, whose calls take no guide argument.
 */
package com.sysalin.tv.kinohub

import android.content.Context
import android.util.Xml
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.norvetix.livetv.CatchupConfig
import tv.norvetix.livetv.CatchupMode
import tv.norvetix.livetv.Channel
import tv.norvetix.livetv.XmltvParser

/** The live-TV screen's jobs: channel list classification, the guide with catch-up, and Back from the player onto the channel it played. */
@RunWith(RobolectricTestRunner::class)
class KinoHubLiveTvTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule
    val compose = createComposeRule()

    @Test
    fun backFromThePlayerLandsOnTheChannelItPlayed() {
        KinoHubLive.addChannel(context, "Local One", "http://local.example/1", null, null)
        KinoHubLive.addChannel(context, "Local Two", "http://local.example/2", null, null)
        var playing by mutableStateOf<String?>(null)
        // While playing is set the screen leaves composition, and clearing it brings the screen
        // back, as returning from the player would.
        compose.setContent { if (playing == null) KinoHubLiveTvScreen(onPlay = { playing = it.name }, onBack = {}) }
        val focusedOn = { name: String -> compose.onAllNodes(isFocused() and hasText(name, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(10_000) { focusedOn("Local One") }
        // The click is sent as a semantics action on the node that has both the text and a click
        // action.
        compose.onNode(hasText("Local Two") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(5_000) { playing == "Local Two" }
        compose.runOnIdle { playing = null }
        // After recomposition focus must return to Local Two, the channel that was played, not to
        // the first one.
        compose.waitUntil(10_000) { focusedOn("Local Two") }
    }

    @Test
    fun theSharedGuideIsAmongTheGuidesAsOneWholeUrl() {
        // The shared guide must appear as one complete http URL ending in the file name, not as a
        // fragment.
        assertTrue(KinoHubLive.epgUrls(context).any { it.startsWith("http") && it.endsWith("/epg_ripper_UA1.xml.gz") })
    }

    @Test
    fun guideGivesTheProgrammeOnAirAndReplaysPastOnes() {
        val xml = """
            <tv>
              <channel id="ICTV.ua"><display-name>ICTV</display-name></channel>
              <channel id="Other.ua"><display-name>Other</display-name></channel>
              <programme channel="ICTV.ua" start="20260101080000 +0000" stop="20260101090000 +0000"><title>Morning</title></programme>
              <programme channel="ICTV.ua" start="20260101090000 +0000" stop="20260101110000 +0000"><title>Film</title></programme>
              <programme channel="Other.ua" start="20260101090000 +0000" stop="20260101110000 +0000"><title>Not asked</title></programme>
            </tv>
        """.trimIndent()
        // now is 10:00 UTC, two hours after Morning starts at 08:00; that gap is the now - 7_200
        // below, so parseTime counts in seconds.
        val now = XmltvParser.parseTime("20260101100000 +0000")!!
        // Only the requested id "ictv" is kept: channel "ICTV.ua" is matched to it and "Other.ua"
        // is dropped.
        val guide = KinoHubLiveEpg.parseFile({ xml.byteInputStream() }, { Xml.newPullParser() }, setOf("ictv"), "uk", now)
        assertEquals(setOf("ictv"), guide.keys)
        KinoHubLiveEpg.guide = guide

        // At 10:00 Film, running 09:00 to 11:00, is on air, and Morning ended at 09:00.
        assertEquals("Film", KinoHubLiveGuide.index().nowPlaying("ictv", now)?.title)
        val channel = Channel("ictv", "ICTV", "http://live/ictv.m3u8", catchup = CatchupConfig(CatchupMode.SHIFT, 1, null))
        val replays = KinoHubLiveGuide.catchup(channel, "ictv", now)
        // newest first; the programme still on air replays from its start
        assertEquals(listOf("Film", "Morning"), replays.map { it.first.title })
        // Morning's replay link carries its start as utc and the current time as lutc.
        assertEquals("http://live/ictv.m3u8?utc=${now - 7_200}&lutc=$now", replays[1].second)
        // a channel without catch-up has nothing to replay
        assertTrue(KinoHubLiveGuide.catchup(channel.copy(catchup = CatchupConfig()), "ictv", now).isEmpty())
    }

    @Test
    fun mergedChannelsAreClassifiedAndRankedByProbeStatus() {
        val ictv = Channel("", "ICTV HD", "http://ipnet.ua/ictv", attributes = mapOf("tvg-id" to "ICTV.ua"))
        val ictvMirror = Channel("", "ICTV", "http://restream.example/ictv")
        val local = Channel("", "Local 7", "http://local.example/7")
        val banned = Channel("", "Banned", "http://tv.example.ru/x")
        // "ICTV HD" and "ICTV" both map to key "ictv" and "Local 7" to "local7"; only the mine
        // variant's url has a measured resolution.
        val channels = KinoHubLive.merge(
            listOf("base" to listOf(ictvMirror, local, banned), "mine" to listOf(ictv)),
            measured = mapOf("http://ipnet.ua/ictv" to "1920×1080"),
        )
        // ".ru" hosts are dropped; the two ICTV variants merge, the operator's measured one first
        assertEquals(listOf("ictv", "local7"), channels.map { it.key })
        val merged = channels.first()
        assertEquals("http://ipnet.ua/ictv", merged.best.channel.url)

        // The merged ICTV channel falls under UKRAINE and ALL but not REGIONAL, while Local 7
        // falls only under ALL.
        val cats = KinoHubLive.categoriesOf(merged)
        assertTrue(LiveCat.UKRAINE in cats && LiveCat.ALL in cats)
        assertFalse(LiveCat.REGIONAL in cats)
        assertEquals(setOf(LiveCat.ALL), KinoHubLive.categoriesOf(channels[1]))

        // a measured best variant counts as working; the page puts it before unchecked ones
        assertEquals(LiveStatus.WORKS, KinoHubLive.statusOf(context, merged))
        assertEquals(LiveStatus.UNCHECKED, KinoHubLive.statusOf(context, channels[1]))
        val now = 10_000_000L
        // The failure here is more recent than the success, and the status is DOWN.
        assertEquals(LiveStatus.DOWN, KinoHubLiveShelf.statusOf(okAt = now - 5_000, failAt = now - 1_000, nowMs = now))
        // A failure exactly DOWN_FRESH_MS old, with no success, no longer counts as down, so the
        // boundary itself lies outside the fresh window.
        assertEquals(LiveStatus.UNCHECKED, KinoHubLiveShelf.statusOf(okAt = null, failAt = now - KinoHubLiveShelf.DOWN_FRESH_MS, nowMs = now))
        // Ranks put WORKS before UNCHECKED before DOWN.
        assertEquals(listOf(0, 1, 2), listOf(LiveStatus.WORKS, LiveStatus.UNCHECKED, LiveStatus.DOWN).map(::liveStatusRank))
    }
}
