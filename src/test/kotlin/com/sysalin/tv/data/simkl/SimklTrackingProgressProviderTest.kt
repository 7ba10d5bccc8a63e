/*
 * Drives SimklTrackingProgressProvider.removeProgress end to end against the local Simkl server.
 * The test signs in through the pin flow and creates one real paused session. It seeds stored sync
 * state with that session, one session the server lacks and an unrelated movie, then removes the
 * show's progress. It then checks the server, the repository's snapshot and projection, and what
 * reached storage. Repository, provider and API client share one MemoryAuth, so the session saved
 * by sign-in is the one later requests use.
 */
package com.sysalin.tv.data.simkl

import com.sysalin.tv.data.repository.runOffMain
import com.squareup.moshi.Moshi
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Removing progress against the local Simkl (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class SimklTrackingProgressProviderTest {
    private val context: android.content.Context = RuntimeEnvironment.getApplication()

    /**
     * Keeps auth in memory; save replaces only the session and keeps the state's first argument at
     * 1.
     */
    private class MemoryAuth : SimklAuthStorage {
        override val state = MutableStateFlow(SimklAuthState(1))
        override fun save(session: SimklSession?) { state.value = SimklAuthState(1, session) }
    }

    /**
     * In-memory sync storage that ignores the profile id. Saving a full snapshot also clears the
     * playback override, so a non-null playback afterwards means savePlayback ran after the last
     * save.
     */
    private class MemoryStorage(var snapshot: String?) : SimklSyncStorage {
        var playback: String? = null
        override suspend fun load(profileId: Int) = snapshot
        override suspend fun save(profileId: Int, payload: String) { snapshot = payload; playback = null }
        override suspend fun loadPlayback(profileId: Int) = playback
        override suspend fun savePlayback(profileId: Int, payload: String) { playback = payload }
        override suspend fun remove(profileId: Int) { snapshot = null }
    }

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun removingProgressDeletesEachSessionAndKeepsTheRest() = runOffMain {
        LocalServers.start()
        val auth = MemoryAuth()
        val configuration = NetworkModule.provideSimklApiConfiguration()
        val api = SimklApiClient(OkHttpClient(), configuration, auth)
        val signIn = SimklAuthRepository(api, configuration, auth)
        val pin = signIn.startSignIn()
        // Requesting the verification URL with the user code approves the pin on the local server
        // before pollSignIn is called, so polling meets an already approved code.
        OkHttpClient().newCall(Request.Builder().url("${pin.verificationUrl}?code=${pin.userCode}").build()).execute().close()
        signIn.pollSignIn(pin)
        // Episode 1 of "Signal Tower" is paused on Simkl; episode 2's session is no longer there.
        val paused = """{"show":{"ids":{"imdb":"tt9900101"}},"episode":{"season":1,"number":1},"progress":40}"""
        // The server assigns the session id; reading it back lets the snapshot below refer to a
        // session that really exists there.
        val pausedId = Json.parseToJsonElement(api.execute(SimklApiRequest(SimklHttpMethod.POST, "/scrobble/pause", paused)).body)
            .jsonObject["id"]!!.jsonPrimitive.long
        val show = SimklMedia("Signal Tower", 2022, SimklIds(simkl = 990101, imdb = "tt9900101", tvdb = "770101"))
        val movie = SimklMedia("Paper Planets", 2021, SimklIds(simkl = 990002, imdb = "tt9900002"))
        // The snapshot lists the real session, an id the server never issued (Long.MAX_VALUE) and
        // a movie with a different imdb id; storageRevision "r1" is what the saved override must
        // carry.
        val snapshot = SimklSyncSnapshot(
            entries = listOf(SimklLibraryEntry(show, SimklLibraryEntry.MEDIA_TYPE_SHOWS, SimklListStatus.WATCHING)),
            playback = listOf(
                SimklPlaybackSession(pausedId, "episode", 40.0, "2024-01-01T00:00:00Z", show, SimklPlaybackEpisode(1, 1)),
                SimklPlaybackSession(Long.MAX_VALUE, "episode", 60.0, "2024-01-02T00:00:00Z", show, SimklPlaybackEpisode(1, 2)),
                SimklPlaybackSession(3, "movie", 10.0, "2024-01-03T00:00:00Z", movie),
            ),
            isInitialized = true,
            syncedAtMillis = Long.MAX_VALUE,
            storageRevision = "r1",
        )
        // Storage starts with the snapshot serialized as JSON, and since MemoryStorage ignores the
        // profile id, any load returns it.
        val storage = MemoryStorage(Json.encodeToString(SimklSyncSnapshot.serializer(), snapshot))
        val factory = ProfileDataStoreFactory(context)
        val profiles = ProfileManager(ProfileDataStore(context, Moshi.Builder().build()), factory, emptySet(), context)
        profiles.setActiveProfile(1)
        val repository = SimklSyncRepository(SimklSyncEngine(SimklApiSyncRemote(api)), storage, signIn, auth, profiles)
        val provider = SimklTrackingProgressProvider(repository, api, auth, LayoutPreferenceDataStore(factory, profiles))

        // Both trailing arguments are null. The outcome shows that every session of tt9900101 was
        // tried, not a single episode.
        provider.removeProgress("tt9900101", null, null)

        // Deleted on Simkl; the session whose deletion failed (404) stays, as does the movie.
        assertTrue(SimklApiSyncRemote(api).playback().none { it.id == pausedId })
        assertEquals(listOf(Long.MAX_VALUE, 3L), repository.state.value.snapshot.playback.map { it.id })
        // The show keeps progress because its undeleted session remains; the movie is listed
        // first.
        assertEquals(listOf("tt9900002", "tt9900101"), repository.projection.value.progress.map { it.contentId })
        // Only the playback rows were written, under the snapshot's revision.
        val saved = Json.decodeFromString(SimklPlaybackOverride.serializer(), storage.playback!!)
        assertEquals("r1" to listOf(Long.MAX_VALUE, 3L), saved.storageRevision to saved.playback.map { it.id })
    }
}
