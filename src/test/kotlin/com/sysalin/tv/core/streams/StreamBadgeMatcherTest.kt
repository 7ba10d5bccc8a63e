/*
 * Checks StreamBadgeMatcher in two stages, compile then match. compile turns badge rules into
 * regex filters. It trims names and image URLs and drops filters that are disabled, have no name,
 * or have a pattern that will not compile, as well as every filter in an inactive import. Matching
 * checks a stream's name, title and parsed details, such as hdr and audio, against the filters and
 * returns each badge once. The pooled variant reuses badge objects across streams. The player
 * variant lets a badge found in the playback text replace badges of the same group found in
 * metadata.
 */
package com.sysalin.tv.core.streams

import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamClientResolve
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class StreamBadgeMatcherTest {
    private fun filter(name: String, pattern: String, groupId: String = "", imageURL: String = "") =
        StreamBadgeFilter(name = name, pattern = pattern, groupId = groupId, imageURL = imageURL)

    @Test
    fun rulesCompileOnlyUsableFiltersAndMatchAcrossStreamFields() {
        val rules = StreamBadgeRules(
            imports = listOf(
                StreamBadgeImport(
                    filters = listOf(
                        filter(" 4K ", "(?i)\\b2160p\\b", imageURL = " https://img/4k.png "),
                        filter("HDR", "(?i)\\bHDR10?\\b"),
                        filter("Broken", "(unclosed"),
                        filter("Off", "Remux").copy(isEnabled = false),
                        filter("", "x265"),
                        // Same badge as the first one: shown once.
                        filter("4K", "(?i)\\bUHD\\b", imageURL = "https://img/4k.png"),
                        filter("Dual audio", "ita eng"),
                    ),
                ),
                StreamBadgeImport(isActive = false, filters = listOf(filter("Hidden", "2160p"))),
            ),
        )
        val filters = StreamBadgeMatcher.compile(rules)
        // The kept filters, in order: " 4K " trimmed, HDR, the second 4K, and Dual audio. Broken
        // fails to compile, Off is disabled, the nameless x265 is dropped, and Hidden is in an
        // inactive import.
        assertEquals(listOf("4K", "HDR", "4K", "Dual audio"), filters.map { it.name })
        assertEquals(emptyList<CompiledStreamBadgeFilter>(), StreamBadgeMatcher.compile(StreamBadgeRules()))

        // 2160p in the name matches the 4K filter, HDR10 in the parsed hdr matches the HDR filter,
        // and the parsed audio values ita and eng match the Dual audio filter.
        val stream = Stream(
            name = "Addon\n2160p",
            addonName = "Addon",
            clientResolve = StreamClientResolve(
                stream = StreamClientResolve.Stream(
                    raw = StreamClientResolve.Raw(
                        parsed = StreamClientResolve.Parsed(hdr = listOf("HDR10"), audio = listOf("ita", "eng")),
                    ),
                ),
            ),
        )
        val badges = StreamBadgeMatcher.matchedBadges(stream, filters)
        assertEquals(listOf("4K", "HDR", "Dual audio"), badges.map { it.name })
        // The badge takes the trimmed image URL of its first filter.
        assertEquals("https://img/4k.png", badges.first().imageURL)

        val pool = HashMap<String, com.sysalin.tv.domain.model.StreamBadge>()
        val first = StreamBadgeMatcher.matchedBadgesPooled(stream, filters, pool)
        // Adding the title "UHD" makes the second 4K filter match too, and the badge still appears
        // only once.
        val second = StreamBadgeMatcher.matchedBadgesPooled(stream.copy(title = "UHD"), filters, pool)
        assertEquals(badges, first)
        // Both calls share the pool, so the second stream gets the same 4K badge object, not an
        // equal copy.
        assertSame(first.first(), second.first())
        // matchedNames compiles the rules itself. "720p" matches none of their patterns.
        assertTrue(StreamBadgeMatcher.matchedNames(Stream(name = "720p"), rules).isEmpty())
    }

    @Test
    fun playerBadgesLetPlaybackWinWithinAGroup() {
        val filters = StreamBadgeMatcher.compile(
            StreamBadgeRules(
                imports = listOf(
                    StreamBadgeImport(
                        filters = listOf(
                            filter("Atmos", "Atmos", groupId = "audio"),
                            filter("DTS", "DTS", groupId = "audio"),
                            filter("HDR", "HDR"),
                        ),
                    ),
                ),
            ),
        )
        val fromPlayback = StreamBadgeMatcher.matchedPlayerBadges(
            playbackCandidate = "DTS 5.1",
            metaCandidates = listOf("Movie 2160p HDR Atmos"),
            filters = filters,
        )
        // DTS comes from the playback text and shares the audio group with Atmos, so the
        // metadata's Atmos is dropped. HDR has no group and stays.
        assertEquals(listOf("DTS", "HDR"), fromPlayback.map { it.name })

        // With no playback text, the metadata's Atmos is kept.
        val metaOnly = StreamBadgeMatcher.matchedPlayerBadges(null, listOf("Movie HDR Atmos"), filters)
        assertEquals(listOf("Atmos", "HDR"), metaOnly.map { it.name })
    }
}
