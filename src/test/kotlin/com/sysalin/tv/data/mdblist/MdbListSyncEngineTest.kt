/*
 * Drives the MDBList sync engine with a fake remote that records each call, to pin down when it
 * replays the journal on the previous snapshot and when it refetches everything. The fake returns
 * fixed activities and journal page, and empty lists for watched, playback and dropped, so the
 * recorded call list shows which path synchronize took. Every test starts from a previous snapshot
 * whose watermark becomes the journal's since argument.
 */
package com.sysalin.tv.data.mdblist

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MdbListSyncEngineTest {
    private val show = MdbListMedia(MdbListIds(tmdb = 1399), "Show")
    private val movie = MdbListMedia(MdbListIds(imdb = "tt0000001"), "Movie")

    /**
     * Each override appends a label to calls before returning, so the list keeps the order the
     * engine made its calls in; journal also records its since argument.
     */
    private class FakeRemote(
        private val activities: MdbListActivities,
        private val journal: MdbListPage<MdbListJournalRecord> = MdbListPage(emptyList()),
    ) : MdbListSyncRemote {
        val calls = mutableListOf<String>()
        override suspend fun activities() = activities.also { calls += "activities" }
        override suspend fun journal(since: String?) = journal.also { calls += "journal:$since" }
        override suspend fun watched() = emptyList<MdbListWatchedRecord>().also { calls += "watched" }
        override suspend fun playback() = emptyList<MdbListPlayback>().also { calls += "playback" }
        override suspend fun dropped() = emptyList<MdbListDroppedRecord>().also { calls += "dropped" }
    }

    private fun previous(watermark: String) = MdbListSyncSnapshot(
        isInitialized = true,
        activities = MdbListActivities(serverTime = watermark, watchedAt = "w1", playbackAt = "p1", droppedAt = "d1"),
        watermark = watermark,
        watched = listOf(
            MdbListWatchedRecord(MdbListItemType.EPISODE, show, "2024-03-01T10:00:00Z", 1, 1, episodeTitle = "Pilot"),
            MdbListWatchedRecord(MdbListItemType.MOVIE, movie, "2024-03-02T10:00:00Z"),
        ),
        playback = listOf(MdbListPlayback(MdbListItemType.MOVIE, movie, progress = 40.0)),
    )

    @Test
    fun incrementalSyncReplaysTheJournalOnTheSnapshot() = runBlocking {
        val remote = FakeRemote(
            MdbListActivities("2024-03-10T00:00:00Z", watchedAt = "w2", playbackAt = "p1", droppedAt = "d1"),
            MdbListPage(
                listOf(
                    // The same show, named by both ids, and a later re-watch of episode 1 with a title kept.
                    MdbListJournalRecord(MdbListItemType.EPISODE, MdbListIds(imdb = "tt0944947", tmdb = 1399), "2024-03-05T00:00:00Z", season = 1, episode = 2),
                    MdbListJournalRecord(MdbListItemType.EPISODE, MdbListIds(tmdb = 1399), "2024-03-06T00:00:00Z", watchedAt = "2024-03-06T00:00:00Z", season = 1, episode = 1),
                    MdbListJournalRecord(MdbListItemType.MOVIE, MdbListIds(imdb = "tt0000001"), "2024-03-07T00:00:00Z", removed = true),
                ),
            ),
        )
        val before = previous("2024-03-01T00:00:00Z")

        // The lambda supplies the sync time, which ends up in syncedAtMillis as 42.
        val synced = MdbListSyncEngine(remote) { 42L }.synchronize(before)

        // Only the activities and the journal since the old watermark are fetched, and the new
        // watermark is the remote's serverTime.
        assertEquals(listOf("activities", "journal:2024-03-01T00:00:00Z"), remote.calls)
        assertEquals("2024-03-10T00:00:00Z", synced.watermark)
        assertEquals(42L, synced.syncedAtMillis)
        val episodes = synced.watched.sortedBy { it.episode }
        assertEquals(listOf(1, 2), episodes.map { it.episode })
        // The record under both ids and the one under the TMDB id alone become one show with the
        // merged ids; the list being exactly 1 and 2 also shows the removed movie left watched.
        assertTrue(episodes.all { it.type == MdbListItemType.EPISODE && it.media.ids == MdbListIds(imdb = "tt0944947", tmdb = 1399) })
        // Episode 1 takes the re-watch's time yet keeps the Pilot title from the snapshot.
        assertEquals("2024-03-06T00:00:00Z", episodes[0].watchedAt)
        assertEquals("Pilot", episodes[0].episodeTitle)
    }

    @Test
    fun staleWatermarkOrLostJournalFetchesEverything() = runBlocking {
        val changed = MdbListActivities("2024-06-01T00:00:00Z", watchedAt = "w2", playbackAt = "p1", droppedAt = "d1")
        val stale = FakeRemote(changed)
        // With serverTime months past the watermark and watchedAt changed, the engine skips the
        // journal and refetches watched, playback and dropped.
        MdbListSyncEngine(stale).synchronize(previous("2024-03-01T00:00:00Z"))
        assertEquals(listOf("activities", "watched", "playback", "dropped"), stale.calls)

        val recent = changed.copy(serverTime = "2024-03-02T00:00:00Z")
        val lost = FakeRemote(recent, MdbListPage(emptyList(), requiresFullSync = true))
        MdbListSyncEngine(lost).synchronize(previous("2024-03-01T00:00:00Z"))
        // Here serverTime is a day past the watermark, so the journal is read, but
        // requiresFullSync sends the engine to a full fetch; only watched is refetched because
        // only watchedAt changed.
        assertEquals(listOf("activities", "journal:2024-03-01T00:00:00Z", "watched"), lost.calls)
    }
}
