package com.sysalin.tv.data.simkl

import androidx.test.core.app.ApplicationProvider
import com.squareup.moshi.Moshi
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimklTrackingProgressProviderTest {
    private val context: android.content.Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    private class SignedIn : SimklAuthStorage {
        override val state: StateFlow<SimklAuthState> = MutableStateFlow(SimklAuthState(1, SimklSession("token")))
        override fun save(session: SimklSession?) = Unit
    }

    private class MemoryStorage(var snapshot: String?) : SimklSyncStorage {
        var playback: String? = null
        override suspend fun load(profileId: Int) = snapshot
        override suspend fun save(profileId: Int, payload: String) { snapshot = payload; playback = null }
        override suspend fun loadPlayback(profileId: Int) = playback
        override suspend fun savePlayback(profileId: Int, payload: String) { playback = payload }
        override suspend fun remove(profileId: Int) { snapshot = null }
    }

    private object NoRemote : SimklSyncRemote {
        override suspend fun activities() = error("no sync in this test")
        override suspend fun allItems(dateFrom: String?) = error("no sync in this test")
        override suspend fun playback() = error("no sync in this test")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun removingProgressDeletesEachSessionAndKeepsTheRest() = runBlocking {
        val show = SimklMedia("Show", 2011, SimklIds(simkl = 17465, imdb = "tt0944947", tvdb = "121361"))
        val movie = SimklMedia("Movie", 2010, SimklIds(simkl = 1, imdb = "tt1375666"))
        val snapshot = SimklSyncSnapshot(
            entries = listOf(SimklLibraryEntry(show, SimklLibraryEntry.MEDIA_TYPE_SHOWS, SimklListStatus.WATCHING)),
            playback = listOf(
                SimklPlaybackSession(1, "episode", 40.0, "2024-01-01T00:00:00Z", show, SimklPlaybackEpisode(1, 1)),
                SimklPlaybackSession(2, "episode", 60.0, "2024-01-02T00:00:00Z", show, SimklPlaybackEpisode(1, 2)),
                SimklPlaybackSession(3, "movie", 10.0, "2024-01-03T00:00:00Z", movie),
            ),
            isInitialized = true,
            syncedAtMillis = Long.MAX_VALUE,
            storageRevision = "r1",
        )
        val storage = MemoryStorage(Json.encodeToString(SimklSyncSnapshot.serializer(), snapshot))
        // Session 1 is deleted; deleting session 2 fails, so it must stay.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setResponseCode(if (request.path == "/sync/playback/1") 204 else 500)
        }
        val factory = ProfileDataStoreFactory(context)
        val profiles = ProfileManager(ProfileDataStore(context, Moshi.Builder().build()), factory, emptySet(), context)
        profiles.setActiveProfile(1)
        val auth = SignedIn()
        val configuration = SimklApiConfiguration(server.url("/").toString(), "client")
        val api = SimklApiClient(OkHttpClient(), configuration, auth)
        val repository = SimklSyncRepository(SimklSyncEngine(NoRemote), storage, SimklAuthRepository(api, configuration, auth), auth, profiles)
        val provider = SimklTrackingProgressProvider(repository, api, auth, LayoutPreferenceDataStore(factory, profiles))

        provider.removeProgress("tt0944947", null, null)

        val requests = List(server.requestCount) { server.takeRequest() }
        assertEquals(setOf("/sync/playback/1", "/sync/playback/2"), requests.map { it.path }.toSet())
        assertEquals(listOf("DELETE", "DELETE"), requests.map { it.method })
        assertEquals(listOf(2L, 3L), repository.state.value.snapshot.playback.map { it.id })
        assertEquals(listOf("tt1375666", "tt0944947"), repository.projection.value.progress.map { it.contentId })
        // Only the playback rows were written, under the snapshot's revision.
        val saved = Json.decodeFromString(SimklPlaybackOverride.serializer(), storage.playback!!)
        assertEquals("r1" to listOf(2L, 3L), saved.storageRevision to saved.playback.map { it.id })
    }
}
