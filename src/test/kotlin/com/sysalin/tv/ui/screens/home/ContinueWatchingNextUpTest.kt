package com.sysalin.tv.ui.screens.home

import com.sysalin.tv.domain.model.WatchProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ContinueWatchingNextUpTest {

    private fun progress(id: String, type: String, season: Int?, episode: Int?, position: Long, lastWatched: Long) =
        WatchProgress(
            contentId = id, contentType = type, name = id, poster = null, backdrop = null, logo = null,
            videoId = "$id:$season:$episode", season = season, episode = episode, episodeTitle = null,
            position = position, duration = 1_000L, lastWatched = lastWatched,
        )

    private fun show(id: String, vararg episodes: Triple<Int, Int, String?>) = CwMetaSummary(
        id = id, type = "series", name = "Show $id", poster = null, background = "bg-$id", logo = null,
        videos = episodes.map { (s, e, released) ->
            CwVideoSummary(id = "$id:$s:$e", title = "E$e", released = released, thumbnail = null, season = s, episode = e, overview = null)
        },
    )

    @Test
    fun inProgressEpisodeIsListedWithTheNextUpOfAFinishedOne() {
        val now = 1_700_000_000_000L
        val list = listOf(
            progress("tt-a", "series", 1, 2, position = 400L, lastWatched = 30L),   // watching
            progress("tt-b", "series", 1, 3, position = 1_000L, lastWatched = 20L), // finished
            progress("tt-b", "series", 1, 2, position = 1_000L, lastWatched = 10L), // older entry, ignored
            progress("tt-m", "movie", null, null, position = 1_000L, lastWatched = 5L), // finished movie
        )
        // The repository's seeds (one per show): tt-a's is older than its episode in progress.
        val nextUpSeeds = listOf(list[1], progress("tt-a", "series", 1, 1, position = 1_000L, lastWatched = 25L))
        val (inProgress, seeds) = splitContinueWatchingSeeds(list.filter { it.isInProgress() }, nextUpSeeds)
        assertEquals(listOf("tt-a"), inProgress.map { it.progress.contentId })
        assertEquals(listOf("tt-b" to 3), seeds.map { it.contentId to it.episode })

        // Specials are skipped; the next regular episode aired, so it is Next Up.
        val meta = show(
            "tt-b",
            Triple(0, 1, "2020-01-01"),
            Triple(1, 3, "2020-01-01"),
            Triple(1, 4, "2020-02-01"),
            Triple(2, 1, "2099-01-01"),
        )
        val nextUp = nextUpFromMeta(seeds.single(), meta, showUnairedNextUp = false, nowMs = now)!!
        assertEquals(1 to 4, nextUp.info.season to nextUp.info.episode)
        assertTrue(nextUp.info.hasAired)

        // After the last aired episode the unaired one is Next Up only when unaired ones count.
        val caughtUp = progress("tt-b", "series", 1, 4, position = 1_000L, lastWatched = 40L)
        assertNull(nextUpFromMeta(caughtUp, meta, showUnairedNextUp = false, nowMs = now))
        val upcoming = nextUpFromMeta(caughtUp, meta, showUnairedNextUp = true, nowMs = now)!!
        assertEquals(false, upcoming.info.hasAired)

        // The row mixes cards by when they were watched; the unaired episode goes to upcoming,
        // and its release is when the row refreshes next.
        val (row, upcomingRow) = mergeContinueWatching(inProgress, listOf(nextUp, upcoming.copy(info = upcoming.info.copy(contentId = "tt-c"))))
        assertEquals(listOf("tt-a", "tt-b"), row.map { it.contentId() })
        assertEquals(listOf("tt-c"), upcomingRow.map { it.contentId() })
        val releaseMs = java.time.LocalDate.parse("2099-01-01").atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
        assertEquals(releaseMs, nextContinueWatchingReleaseMs(row + upcomingRow, emptyList(), now))

        // A removed card stays hidden.
        val dismissed = setOf(continueWatchingDismissKey("tt-a", 1, 2, isNextUp = false))
        assertTrue(splitContinueWatchingSeeds(list.filter { it.isInProgress() }, nextUpSeeds, dismissed).first.isEmpty())
    }
}
