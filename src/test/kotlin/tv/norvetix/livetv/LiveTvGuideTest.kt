/*
 * Parses a small XMLTV guide with a channel filter, then asks the EpgIndex built from it for the
 * programme on air, the next one and those in a time window, looking up both through an alias and
 * by channel id.
 */
package tv.norvetix.livetv

import android.util.Xml
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.StringReader

/** The guide as the live screen reads it: XMLTV through Android's pull parser into an [EpgIndex]. */
@RunWith(RobolectricTestRunner::class)
class LiveTvGuideTest {
    /**
     * Film (+0000, 10:00 UTC) sorts before News (+0100, 11:00 UTC) even though it is listed later,
     * so the ordering compares UTC instants.
     */
    private val xml = """
        <tv>
          <channel id="one.ua"><display-name>One</display-name><icon src="http://logo/one.png"/></channel>
          <channel id="two.ua"><display-name>Two</display-name></channel>
          <programme channel="one.ua" start="20260101120000 +0100" stop="20260101130000 +0100"><title>News</title></programme>
          <programme channel="one.ua" start="20260101100000 +0000" stop="20260101103000 +0000"><title>Film</title><desc>Plot</desc></programme>
          <programme channel="one.ua" start="20260101103000" stop="20260101103000"><title>Broken</title></programme>
          <programme channel="two.ua" start="20260101100000" stop="20260101110000"><title>Skipped</title></programme>
        </tv>
    """.trimIndent()

    @Test
    fun guideFindsTheProgrammeOnAirAndTheNextOne() {
        // The filter accepts only one.ua, which also drops the Skipped programme on two.ua.
        val epg = XmltvParser.parse(Xml.newPullParser(), StringReader(xml)) { it == "one.ua" }
        assertEquals(listOf("one.ua"), epg.channels.map { it.id })
        // the zero-length entry and the other channel are dropped; the rest sorted by start
        assertEquals(listOf("Film", "News"), epg.programmes.map { it.title })

        val index = EpgIndex(epg, aliases = mapOf("kh_live:one" to "one.ua"))
        val t1015 = XmltvParser.parseTime("20260101101500")!!
        assertEquals("Film", index.nowPlaying("kh_live:one", t1015)!!.title)
        // 12:00 at +0100 is 11:00 UTC
        assertEquals("News", index.next("one.ua", t1015)!!.title)
        // At 12:00, the moment News ends, nothing is on air, so a stop time is exclusive.
        assertNull(index.nowPlaying("one.ua", XmltvParser.parseTime("20260101120000")!!))
        // Adding 3600 for one hour means times are in seconds: 10:15 to 11:15 overlaps Film (until
        // 10:30) and News (from 11:00), giving 2.
        assertEquals(2, index.between("one.ua", t1015, t1015 + 3600).size)
    }
}
