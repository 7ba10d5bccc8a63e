package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.TestAccount
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.domain.model.WatchProgress
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchProgressSyncServiceTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun progress(contentId: String, lastWatched: Long, providerItemId: String? = null) = WatchProgress(
        contentId = contentId, contentType = "movie", name = contentId, poster = null, backdrop = null, logo = null,
        videoId = contentId, season = null, episode = null, episodeTitle = null,
        position = 10L, duration = 100L, lastWatched = lastWatched, trackingProviderItemId = providerItemId,
    )

    private fun remote(contentId: String, lastWatched: Long) =
        """{"content_id":"$contentId","content_type":"movie","name":"$contentId","video_id":"$contentId",""" +
            """"position":50,"duration":100,"last_watched":$lastWatched}"""

    @Test
    fun pullKeepsTheNewerEntryAndLocalRemovalsWhilePushSendsOnlyTheAppsOwnEntries() = runBlocking {
        val account = TestAccount(server.url("/").toString())
        val profiles = account.profiles
        val preferences = WatchProgressPreferences(profiles.factory, profiles.profileManager)
        val mutations = WatchStateMutationStore(profiles.factory)
        val service = WatchProgressSyncService(
            account.authManager, account.client.postgrest, preferences,
            TrackingProgressProviderRegistry(emptySet()), TraktSettingsDataStore(profiles.factory, profiles.profileManager),
            profiles.profileManager, SyncClientIdentity(account.context), mutations,
        )
        account.signIn()
        preferences.saveProgress(progress("tt1", 100L), 1)
        preferences.saveProgress(progress("tt2", 500L), 1)
        preferences.saveProgress(progress("tt9", 600L, providerItemId = "trakt-9"), 1)
        mutations.recordRemoval(1, WatchStateMutationStore.Kind.PROGRESS, "tt3", removedAt = 300L)

        server.enqueue(
            MockResponse().setHeader("Content-Type", "application/json").setBody(
                "[${remote("tt1", 200L)},${remote("tt2", 400L)},${remote("tt3", 250L)},${remote("tt4", 100L)}]",
            ),
        )
        assertEquals(2, service.pullFromRemote(1).getOrThrow())
        val local = preferences.observeAllRawProgress(1).first().associateBy { it.contentId }
        assertEquals(setOf("tt1", "tt2", "tt4", "tt9"), local.keys)
        assertEquals(200L, local.getValue("tt1").lastWatched)
        assertEquals(500L, local.getValue("tt2").lastWatched)
        val pull = server.takeRequest()
        assertEquals("/rest/v1/rpc/sync_pull_watch_progress", pull.path)
        assertEquals("Bearer token-user-1", pull.getHeader("Authorization"))

        server.enqueue(MockResponse().setResponseCode(204))
        service.pushToRemote(1).getOrThrow()
        val body = Json.parseToJsonElement(server.takeRequest().body.readUtf8()).jsonObject
        assertEquals(1, body.getValue("p_profile_id").jsonPrimitive.content.toInt())
        assertEquals(
            setOf("tt1", "tt2", "tt4"),
            body.getValue("p_entries").jsonArray.map { it.jsonObject.getValue("content_id").jsonPrimitive.content }.toSet(),
        )
        assertEquals(listOf("tt3"), body.getValue("p_deleted_keys").jsonArray.map { it.jsonPrimitive.content })
        assertEquals(emptyMap<String, Long>(), mutations.pendingRemovals(1, WatchStateMutationStore.Kind.PROGRESS))
    }
}
