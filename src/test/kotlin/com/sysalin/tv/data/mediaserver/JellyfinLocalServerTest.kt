/*
 * Runs the Jellyfin provider against the local Jellyfin under /jellyfin. It signs in, searches,
 * looks up S2E1 of the show it finds, fetches that episode's single playback url and marks the
 * episode played, then checks that the user states list only it as played.
 */
package com.sysalin.tv.data.mediaserver

import com.sysalin.tv.data.mediaserver.jellyfin.JellyfinProvider
import com.sysalin.tv.data.mediaserver.mediabrowser.ServerClientIdentity
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Connecting to the local Jellyfin (LocalServers), finding an episode, playing it and marking it watched. */
@RunWith(RobolectricTestRunner::class)
class JellyfinLocalServerTest {
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun aSignedInUserFindsPlaysAndMarksAnEpisode() = runBlocking {
        val address = LocalServers.start() + "/jellyfin"
        val http = OkHttpClient()
        val provider = JellyfinProvider(http, ServerClientIdentity("TV", "1.0") { "device-1" })

        val signIn = provider.signIn(address, "viewer", "sysalin-viewer")
        val session = ServerSession(address, signIn.userId, signIn.accessToken)
        val show = provider.search(session, "signal", 10).single()
        val episode = provider.findEpisode(session, show.itemId, 2, 1)!!
        // The stream is fetched directly to confirm the candidate url serves the expected content
        // type.
        val candidate = provider.playbackCandidates(session, "c1", episode.itemId).single()
        http.newCall(Request.Builder().url(candidate.target.url).build()).execute().use {
            assertEquals("audio/wav", it.header("Content-Type"))
        }
        provider.setPlayed(session, episode.itemId, played = true)

        // Only items whose played flag is set are kept, so a list of just this episode shows the
        // mark took effect.
        assertEquals(listOf(episode.itemId), provider.userStates(session, "c1", 10).filter { it.played }.map { it.itemId })
    }
}
