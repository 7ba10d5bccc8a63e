package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.tracking.TrackingEpisodeReference
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import com.sysalin.tv.stubs.server.LocalServers
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Scrobbles and clears against the local MDBList (LocalServers). */
class MdbListScrobbleServiceTest {
    private val scope = MdbListAuthScope(1)

    // "Signal Tower" of the local catalogue; the player knows it by a TMDB id MDBList does not know.
    private val show = MdbListMedia(MdbListIds(imdb = "tt9900101", tmdb = 1399), "Signal Tower")
    private val movie = MdbListMedia(MdbListIds(imdb = "tt9900002"), "Paper Planets")

    private fun episode(season: Int, number: Int, ids: TrackingExternalIds) =
        TrackingMediaReference(kind = TrackingMediaKind.SHOW, ids = ids, episode = TrackingEpisodeReference(season = season, number = number))

    @Before
    fun setUp() {
        LocalServers.start()
    }

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun stopPastTheEndLogsTheEpisodeWatchedAndDropsItsSession() = runBlocking {
        val stack = MdbListStack(
            MdbListSyncSnapshot(isInitialized = true, playback = listOf(MdbListPlayback(MdbListItemType.EPISODE, show, 1, 2, 80.0))),
        )
        val since = Instant.now().toString()

        stack.scrobbles.scrobble(scope, TrackingScrobbleAction.STOP, TrackingScrobbleEvent(episode(1, 2, TrackingExternalIds(tmdb = 1399)), 120.5))

        // Clamped to 100 %, the stop logs the episode watched; it went out with the snapshot's
        // merged ids (MDBList finds the show by its IMDb id only).
        val logged = stack.remote.journal(since).items.single()
        assertEquals(listOf("tt9900101", 1, 2, false), listOf(logged.ids.imdb, logged.season, logged.episode, logged.removed))
        val snapshot = stack.sync.currentSnapshot()!!
        assertTrue(snapshot.playback.isEmpty())
        assertEquals(listOf(1 to 2), snapshot.watched.map { it.season to it.episode })
    }

    @Test
    fun clearDeletesEachSessionOfTheTitleAndKeepsTheRest() = runBlocking {
        val stack = MdbListStack(
            MdbListSyncSnapshot(
                isInitialized = true,
                playback = listOf(
                    // Season 1 has four episodes: MDBList has no session of a ninth (404 counts as cleared).
                    MdbListPlayback(MdbListItemType.EPISODE, show, 1, 9, 30.0),
                    MdbListPlayback(MdbListItemType.MOVIE, movie, progress = 10.0),
                ),
            ),
        )
        // A paused episode: a session on MDBList and in the snapshot.
        stack.scrobbles.scrobble(scope, TrackingScrobbleAction.PAUSE, TrackingScrobbleEvent(episode(1, 3, TrackingExternalIds(imdb = "tt9900101")), 50.0))
        val paused = stack.sync.currentSnapshot()!!.playback.first().id!!

        stack.scrobbles.clear(scope, "tt9900101", null, null)

        assertEquals(listOf(movie), stack.sync.currentSnapshot()!!.playback.map { it.media })
        assertTrue(stack.remote.playback().none { it.id == paused })
    }
}
