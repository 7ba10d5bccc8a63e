/*
 * Checks the file selectors on fixed lists, with no network. TorboxFileSelector is tried on a
 * season pack. RealDebridFileSelector and PremiumizeDirectDownloadFileSelector are tried on a
 * movie with extras. resolveTorboxAliasMatches is checked on how it merges cached items with
 * per-hash lookups. Each selector takes the files, the StreamClientResolve hints and an optional
 * season and episode, and returns one file or null.
 */
package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.remote.dto.PremiumizeDirectDownloadFileDto
import com.sysalin.tv.data.remote.dto.RealDebridTorrentFileDto
import com.sysalin.tv.data.remote.dto.TorboxTorrentFileDto
import com.sysalin.tv.domain.model.StreamClientResolve
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebridFileSelectorTest {
    /**
     * A decimal gigabyte, so sizes read as 2 * gb, 20 * gb and so on.
     */
    private val gb = 1_000_000_000L

    @Test
    fun seasonPackGivesTheWantedEpisodeAndNothingForAMissingOne() {
        // S01E02 has both a full file and a 50 MB sample. S01E03 has a subtitle and a file with no
        // extension whose mime type is in mixed case.
        val files = listOf(
            TorboxTorrentFileDto(id = 1, name = "Show.S01/Show.S01E01.1080p.mkv", size = 2 * gb),
            TorboxTorrentFileDto(id = 2, name = "Show.S01/Show.S01E02.1080p.mkv", size = 2 * gb),
            TorboxTorrentFileDto(id = 3, name = "Show.S01/Show.S01E02.sample.mkv", size = 50_000_000L),
            TorboxTorrentFileDto(id = 4, name = "Show.S01/Show.S01E03.srt", size = 40_000L),
            TorboxTorrentFileDto(id = 5, name = "Show.S01/Show.S01E03", mimeType = "Video/x-matroska", size = gb),
        )
        val selector = TorboxFileSelector()
        val resolve = StreamClientResolve(infoHash = "abc")

        // Of the two S01E02 files, id 2 is expected, not the sample id 3.
        assertEquals(2, selector.selectFile(files, resolve, season = 1, episode = 2)?.id)
        // Accepted by its mime type although the name has no extension.
        assertEquals(5, selector.selectFile(files, resolve, season = 1, episode = 3)?.id)
        // The addon's episode hint is used when the caller gives none.
        assertEquals(1, selector.selectFile(files, resolve.copy(season = 1, episode = 1), null, null)?.id)
        // No file names episode 7, so the result is null rather than some other file from the
        // pack.
        assertNull(selector.selectFile(files, resolve, season = 1, episode = 7))
        // The wanted episode number exists, but only under season 1, so season 2 gives null.
        assertNull(selector.selectFile(files, resolve, season = 2, episode = 2))
    }

    @Test
    fun withoutAnEpisodeTheNamedFileWinsElseTheLargest() {
        // The nfo is the largest file at 30 GB, yet the expected picks below never include it.
        val files = listOf(
            RealDebridTorrentFileDto(id = 1, path = "/Movie.2020.2160p.mkv", bytes = 20 * gb),
            RealDebridTorrentFileDto(id = 2, path = "/Extras/Making.Of.mp4", bytes = gb),
            RealDebridTorrentFileDto(id = 3, path = "/Movie.2020.nfo", bytes = 30 * gb),
        )
        val selector = RealDebridFileSelector()

        // With no hints, id 1 (20 GB) wins over the larger nfo.
        assertEquals(1, selector.selectFile(files, StreamClientResolve(), null, null)?.id)
        // The lowercase hint still picks Making.Of.mp4 over the larger movie.
        assertEquals(2, selector.selectFile(files, StreamClientResolve(filename = "making.of.mp4"), null, null)?.id)
        // A single-episode torrent names no episode: its largest video is the episode.
        assertEquals(1, selector.selectFile(files, StreamClientResolve(), season = 1, episode = 4)?.id)

        // The larger 9 GB file has no link; the expected pick is the 1 GB file that has one.
        val premiumize = listOf(
            PremiumizeDirectDownloadFileDto(path = "Movie/Movie.mkv", size = 9 * gb, link = null),
            PremiumizeDirectDownloadFileDto(path = "Movie/Movie.720p.mkv", size = gb, link = "https://dl/720"),
        )
        assertEquals(
            "https://dl/720",
            PremiumizeDirectDownloadFileSelector().selectFile(premiumize, StreamClientResolve(), null, null)?.link,
        )
    }

    @Test
    fun torboxAliasMatchesFetchOnlyMissingHashes() = runBlocking {
        val cachedA = LocalDebridCachedItem(provider = "torbox", name = "A")
        val fetched = mutableListOf<String>()
        // aaa is already cached, so the lookup is never called, not even for bbb, and the result
        // is exactly the cache.
        val sameHashes = resolveTorboxAliasMatches(
            cached = mapOf("aaa" to cachedA),
            requestedHashes = listOf("aaa", "bbb"),
        ) { hash -> fetched += hash; null }
        assertEquals(mapOf("aaa" to cachedA), sameHashes)
        assertEquals(emptyList<String>(), fetched)

        val alias = LocalDebridCachedItem(provider = "torbox", name = "alias")
        val cachedB = LocalDebridCachedItem(provider = "torbox", name = "B")
        // Nothing requested is cached here, so the lookup runs for each hash. aaa's match is kept
        // under aaa although it came back keyed "other". bbb's exception does not fail the call,
        // and ccc's null adds nothing.
        val merged = resolveTorboxAliasMatches(
            cached = mapOf("zzz" to alias),
            requestedHashes = listOf("aaa", "bbb", "ccc"),
        ) { hash ->
            when (hash) {
                "aaa" -> mapOf("other" to cachedB)
                "bbb" -> error("network down")
                else -> null
            }
        }
        // The earlier cached zzz entry stays beside the new aaa entry.
        assertEquals(mapOf("zzz" to alias, "aaa" to cachedB), merged)
    }
}
