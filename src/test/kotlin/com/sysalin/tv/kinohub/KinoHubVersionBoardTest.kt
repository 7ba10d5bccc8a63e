/*
 * Checks KinoHubVersionBoard.build, which groups version specs into resolution tabs plus ALL and
 * lists picks first, with any compromise flagged. Unless a tier is given, it opens the tab holding
 * the best pick for the native language. Also checks passportFacts, which turns one version into
 * label and value pairs for each PassportTab.
 */
package com.sysalin.tv.kinohub

import com.sysalin.tv.kinohub.KinoHubStreamInfo.Quality
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The version screen's board: versions grouped into resolution tabs, picks first, the rest after. */
class KinoHubVersionBoardTest {
    /**
     * Specs differ only in quality, languages and seeders; every other field, including the
     * 120-minute duration, is the same.
     */
    private fun spec(quality: Quality, languages: List<String>, seeders: Int) = KinoHubVersionSpec.of(
        KinoHubStreamInfo(
            quality = quality, ranges = emptyList(), release = KinoHubStreamInfo.Release.WEBDL,
            codec = KinoHubStreamInfo.Codec.HEVC, audio = emptyList(), voices = listOf(KinoHubStreamInfo.Voice.DUB),
            languages = languages, sizeBytes = 8_000_000_000L, seeders = seeders, tracker = null, releaseTitle = null,
        ),
        durationMinutes = 120,
    )

    @Test
    fun versionsAreGroupedIntoTabsWithTheNativeVoiceAnchoringTheBoard() {
        // Index 0 is 4K English with 40 seeders; indexes 1 and 2 are Full HD Russian with 30 and 2
        // seeders.
        val specs = listOf(spec(Quality.UHD, listOf("en"), 40), spec(Quality.FHD, listOf("ru"), 30), spec(Quality.FHD, listOf("ru"), 2))
        val view = KinoHubVersionBoard.build(specs, "ru", tier = null, language = null)

        assertEquals(
            listOf(KinoHubVersionBoard.Tier.UHD to 1, KinoHubVersionBoard.Tier.FHD to 2, KinoHubVersionBoard.Tier.ALL to 3),
            view.tabs.map { it.tier to it.count },
        )
        // the Russian-voiced Full HD version is optimal, so its tab opens; it has no compromise
        assertEquals(KinoHubVersionBoard.Tier.FHD, view.tier)
        assertEquals(1, view.picks.first().index)
        assertNull(view.picks.first().compromise)
        // The board order holds just the open tab: pick 1, then index 2, which differs from it
        // only by seeders.
        assertEquals(listOf(1, 2), kinoHubBoardOrder(view))

        // the 4K tab holds only the English version: picked, flagged as lacking a native voice
        val uhd = KinoHubVersionBoard.build(specs, "ru", tier = KinoHubVersionBoard.Tier.UHD, language = null)
        assertEquals(listOf(0), kinoHubBoardOrder(uhd))
        assertEquals(KinoHubVersionSpec.Compromise.NO_NATIVE_VOICE, uhd.picks.single().compromise)
    }

    @Test
    fun thePassportTabsListTheVersionsFacts() {
        val info = KinoHubStreamInfo(
            quality = Quality.FHD, ranges = emptyList(), release = null, codec = null, audio = emptyList(), voices = emptyList(),
            languages = listOf("ru"), sizeBytes = 8_000_000_000L, seeders = 30, tracker = null, releaseTitle = "Static.Bloom.1080p",
        )
        // Release, codec, voices and audio are empty, leaving the release title, size, seeders and
        // language as the set facts.
        val item = KinoHubVersionItem(com.sysalin.tv.domain.model.Stream(name = "Local"), info, KinoHubVersionSpec.of(info, 120))

        val file = passportFacts(item, PassportTab.FILE).toMap()
        // The FILE tab maps each label to its value, keyed by the same KhLabels calls.
        assertEquals("Static.Bloom.1080p", file[KhLabels.release()])
        assertEquals(KinoHubVersionLabels.duration(120), file[KhLabels.duration()])
        assertEquals(KhLabels.languages() to KinoHubStreamLabels.language("ru"), passportFacts(item, PassportTab.LANGUAGES).first())
        // the glossary tab has its own lists
        assertEquals(emptyList<Pair<String, String>>(), passportFacts(item, PassportTab.GUIDE))
    }
}
