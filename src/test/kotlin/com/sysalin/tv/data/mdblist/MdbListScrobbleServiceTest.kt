package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.tracking.TrackingEpisodeReference
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class MdbListScrobbleServiceTest {
    private val server = MockWebServer()
    private val scope = MdbListAuthScope(1)

    private val show = MdbListMedia(MdbListIds(imdb = "tt0944947", tmdb = 1399), "Show")
    private val movie = MdbListMedia(MdbListIds(imdb = "tt0000002"), "Movie")

    private fun service(snapshot: MdbListSyncSnapshot): Pair<MdbListScrobbleService, MdbListSyncRepository> =
        MdbListStack(server, snapshot).let { it.scrobbles to it.sync }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun stopPastTheEndLogsTheEpisodeWatchedAndDropsItsSession() = runBlocking {
        val (service, sync) = service(
            MdbListSyncSnapshot(isInitialized = true, playback = listOf(MdbListPlayback(MdbListItemType.EPISODE, show, 1, 2, 80.0))),
        )
        server.enqueue(MockResponse().setBody("""{"action":"scrobble","progress":100.0,"id":7}"""))
        val episode = TrackingMediaReference(
            kind = TrackingMediaKind.SHOW,
            ids = TrackingExternalIds(tmdb = 1399),
            episode = TrackingEpisodeReference(season = 1, number = 2),
        )

        service.scrobble(scope, TrackingScrobbleAction.STOP, TrackingScrobbleEvent(episode, 120.5))

        val request = server.takeRequest()
        assertEquals("/scrobble/stop", request.path)
        assertEquals("Bearer token", request.getHeader("Authorization"))
        val body = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
        assertEquals("100.0", body["progress"]!!.jsonPrimitive.content)
        // The snapshot's merged ids go out, not just the ones the player knew.
        assertEquals("tt0944947", body["show"]!!.jsonObject["ids"]!!.jsonObject["imdb"]!!.jsonPrimitive.content)
        assertEquals("2", body["episode"]!!.jsonObject["number"]!!.jsonPrimitive.content)
        val snapshot = sync.currentSnapshot()!!
        assertTrue(snapshot.playback.isEmpty())
        assertEquals(listOf(1 to 2), snapshot.watched.map { it.season to it.episode })
    }

    @Test
    fun clearDeletesEachSessionOfTheTitleAndKeepsTheRest() = runBlocking {
        val (service, sync) = service(
            MdbListSyncSnapshot(
                isInitialized = true,
                playback = listOf(
                    MdbListPlayback(MdbListItemType.EPISODE, show, 1, 1, 30.0),
                    MdbListPlayback(MdbListItemType.EPISODE, show, 1, 2, 50.0),
                    MdbListPlayback(MdbListItemType.MOVIE, movie, progress = 10.0),
                ),
            ),
        )
        // The first session is already gone on the server (404 counts as cleared), the second is deleted.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody("""{"action":"clear","deleted":true}"""))

        service.clear(scope, "tt0944947", null, null)

        assertEquals(listOf("/scrobble/clear", "/scrobble/clear"), List(2) { server.takeRequest().path })
        assertEquals(listOf(movie), sync.currentSnapshot()!!.playback.map { it.media })

        // A reply that does not confirm the deletion keeps the session.
        server.enqueue(MockResponse().setBody("""{"action":"pause"}"""))
        try {
            service.clear(scope, "tt0000002", null, null)
            fail("unconfirmed clear must throw")
        } catch (expected: MdbListDecodingException) {
        }
        assertEquals(listOf(movie), sync.currentSnapshot()!!.playback.map { it.media })
    }
}
