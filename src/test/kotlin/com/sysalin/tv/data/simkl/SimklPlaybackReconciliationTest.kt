/*
 * Checks how a Simkl sync snapshot filters its playback rows for continue watching.
 * reconcileWatchedPlayback drops sessions of shows whose list status hides them, and sessions
 * older than a watched log of the same episode. isHiddenFromContinueWatching answers the same
 * question for a single content id. The fixture holds one row of each dropped kind plus a kept
 * episode and a kept movie.
 */
package com.sysalin.tv.data.simkl

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SimklPlaybackReconciliationTest {
    /**
     * The imdb id is built as "tt" plus the Simkl id, so show(1) answers to "tt1" below and to
     * "simkl:1" through its Simkl id.
     */
    private fun show(id: Long) = SimklMedia("Show $id", 2020, SimklIds(simkl = id, imdb = "tt$id"))

    private val snapshot = SimklSyncSnapshot(
        entries = listOf(
            SimklLibraryEntry(show(1), SimklLibraryEntry.MEDIA_TYPE_SHOWS, SimklListStatus.ON_HOLD),
            SimklLibraryEntry(
                show(2),
                SimklLibraryEntry.MEDIA_TYPE_SHOWS,
                SimklListStatus.WATCHING,
                seasons = listOf(SimklSeason(1, listOf(SimklEpisodeWatch(2, "2024-02-01T00:00:00Z")))),
            ),
            SimklLibraryEntry(show(3), SimklLibraryEntry.MEDIA_TYPE_SHOWS, SimklListStatus.WATCHING),
        ),
        playback = listOf(
            // Hidden: the show is on hold.
            SimklPlaybackSession(11, "episode", 40.0, "2024-01-10T00:00:00Z", show(1), SimklPlaybackEpisode(1, 1)),
            // Superseded: the same episode was logged watched after this playback.
            SimklPlaybackSession(12, "episode", 40.0, "2024-01-15T00:00:00Z", show(2), SimklPlaybackEpisode(1, 2)),
            SimklPlaybackSession(13, "episode", 40.0, "2024-01-20T00:00:00Z", show(3), SimklPlaybackEpisode(1, 1)),
            SimklPlaybackSession(14, "movie", 10.0, "2024-01-21T00:00:00Z", SimklMedia("Film", 2019, SimklIds(simkl = 9, imdb = "tt9"))),
        ),
    )

    @Test
    fun hiddenAndSupersededRowsAreDroppedWithOrWithoutTheIndex() {
        val index = SimklEntryIndex(snapshot.entries)
        // Row 12 is dropped because its playback time, 2024-01-15, is earlier than the 2024-02-01
        // watch of season 1 episode 2; row 11 is dropped because show 1 is ON_HOLD.
        assertEquals(listOf(13L, 14L), snapshot.reconcileWatchedPlayback(index).playback.map { it.id })
        assertEquals(listOf(13L, 14L), snapshot.reconcileWatchedPlayback().playback.map { it.id })
        // A stale index (built for another list) is ignored rather than trusted.
        assertEquals(listOf(13L, 14L), snapshot.reconcileWatchedPlayback(SimklEntryIndex(snapshot.entries.toList())).playback.map { it.id })

        assertTrue(snapshot.isHiddenFromContinueWatching("tt1", index))
        assertTrue(snapshot.isHiddenFromContinueWatching("simkl:1"))
        // Show 3 is WATCHING with no watched episodes, so it stays visible.
        assertFalse(snapshot.isHiddenFromContinueWatching("tt3", index))
    }
}
