/*
 * Checks CatchupUrlBuilder.build, which takes a channel, programme start and duration in seconds,
 * and the current time. For each catchup mode it must build the expected replay URL. It must
 * return null for vod or unknown modes, for a programme starting now, for one past retention, when
 * a template is missing, and when an XC URL has an extra path segment.
 */
package tv.norvetix.livetv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CatchupUrlBuilderTest {
    private val builder = CatchupUrlBuilder()
    private val start = 1_767_261_600L // 2026-01-01 10:00:00 UTC
    /**
     * Two hours after start; as lutc it appears as 1767268800.
     */
    private val now = start + 7_200

    /**
     * days defaults to 0, and the mode string goes through CatchupMode.parse.
     */
    private fun channel(mode: String, url: String, source: String? = null, days: Int = 0) =
        Channel(id = "c", name = "C", url = url, catchup = CatchupConfig(CatchupMode.parse(mode), days, source))

    @Test
    fun eachModeBuildsItsReplayUrl() {
        // The duration 5400 s becomes 90 through {duration:60}; the date fields come from start in
        // UTC (2026/01/01/10-00); the escaped ${start} reaches the template literally.
        assertEquals(
            "http://arc/2026/01/01/10-00?s=1767261600&d=90",
            builder.build(channel("default", "http://live/1", "http://arc/{Y}/{m}/{d}/{H}-{M}?s=\${start}&d={duration:60}"), start, 5_400, now),
        )
        assertEquals(
            "http://live/1.m3u8?utc=1767261600&lutc=1767268800",
            builder.build(channel("append", "http://live/1.m3u8", "?utc={utc}&lutc={lutc}"), start, 3_600, now),
        )
        // The URL already has a query, so utc and lutc are appended after &.
        assertEquals(
            "http://live/1?a=b&utc=1767261600&lutc=1767268800",
            builder.build(channel("timeshift", "http://live/1?a=b"), start, 3_600, now),
        )
        // -start-duration is put before .m3u8, and the token query is kept.
        assertEquals(
            "http://fs/ch/index-1767261600-3600.m3u8?token=t",
            builder.build(channel("flussonic", "http://fs/ch/index.m3u8?token=t"), start, 3_600, now),
        )
        assertEquals(
            "http://fs/ch/timeshift_abs-1767261600.ts",
            builder.build(channel("fs", "http://fs/ch/mpegts"), start, 3_600, now),
        )
        // " XC " must parse despite spaces and case. 90 s gives 2, so minutes are rounded up from
        // 1.5. /live/ becomes /timeshift/, and stream 42 moves last with .ts added.
        assertEquals(
            "http://xc:8080/timeshift/user/pass/2/2026-01-01:10-00/42.ts",
            builder.build(channel(" XC ", "http://xc:8080/live/user/pass/42"), start, 90, now),
        )
        assertNull(builder.build(channel("vod", "http://live/1"), start, 3_600, now))
        assertNull(builder.build(channel("nonsense", "http://live/1"), start, 3_600, now))
    }

    @Test
    fun futureProgrammesAndThoseBeyondRetentionHaveNoReplay() {
        val ch = channel("shift", "http://live/1", days = 1)
        // A programme starting exactly at now counts as future.
        assertNull(builder.build(ch, now, 60, now))
        // One day of retention is 86400 s: one second past that gives null, while exactly 86400 s
        // back still builds a URL.
        assertNull(builder.build(ch, now - 86_401, 60, now))
        assertEquals("http://live/1?utc=${now - 86_400}&lutc=$now", builder.build(ch, now - 86_400, 60, now))
        assertNull(builder.build(channel("default", "http://live/1"), start, 60, now)) // no template
        // An XC URL with an extra path segment gives null.
        assertNull(builder.build(channel("xc", "http://xc/live/user/pass/extra/42"), start, 60, now))
    }
}
