/*
 * Checks a two-way watch-progress sync for one profile against a local backend. Entries another
 * client pushed through the sync_push_watch_progress RPC are merged into the local preferences by
 * pullFromRemote. pushToRemote then writes the local state back, and the sync_pull_watch_progress
 * RPC shows what the account holds. The service is built from the test account's auth manager,
 * postgrest client and per-profile stores, and the account is signed in before either call. The
 * local saves, the recorded removal and the remote seed all happen before the pull, so the merge
 * sees both sides at once.
 */
package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.TestAccount
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.stubs.server.LocalServers
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchProgressSyncServiceTest {
    @After
    fun tearDown() = LocalServers.stop()

    /**
     * Builds a movie entry at position 10 of 100. A non-null providerItemId marks the entry as
     * tracked, and the push is expected to leave such entries out.
     */
    private fun progress(contentId: String, lastWatched: Long, providerItemId: String? = null) = WatchProgress(
        contentId = contentId, contentType = "movie", name = contentId, poster = null, backdrop = null, logo = null,
        videoId = contentId, season = null, episode = null, episodeTitle = null,
        position = 10L, duration = 100L, lastWatched = lastWatched, trackingProviderItemId = providerItemId,
    )

    /**
     * JSON for a remote row at position 50 of 100, using the column names the sync RPCs take.
     */
    private fun remote(contentId: String, lastWatched: Long) =
        """{"content_id":"$contentId","content_type":"movie","name":"$contentId","video_id":"$contentId",""" +
            """"position":50,"duration":100,"last_watched":$lastWatched}"""

    @Test
    fun pullKeepsTheNewerEntryAndLocalRemovalsWhilePushSendsOnlyTheAppsOwnEntries() = runBlocking {
        val account = TestAccount(LocalServers.start())
        val profiles = account.profiles
        val preferences = WatchProgressPreferences(profiles.factory, profiles.profileManager)
        val mutations = WatchStateMutationStore(profiles.factory)
        val service = WatchProgressSyncService(
            account.authManager, account.client.postgrest, preferences,
            TrackingProgressProviderRegistry(emptySet()), TraktSettingsDataStore(profiles.factory, profiles.profileManager),
            profiles.profileManager, SyncClientIdentity(account.context), mutations,
        )
        account.signIn()
        // Profile 1 holds tt1 at 100 and tt2 at 500. The remote holds tt1 at 200 and tt2 at 400,
        // so each side is newer for one title.
        preferences.saveProgress(progress("tt1", 100L), 1)
        preferences.saveProgress(progress("tt2", 500L), 1)
        preferences.saveProgress(progress("tt9", 600L, providerItemId = "trakt-9"), 1)
        // tt3 was removed locally at 300, which is later than the remote copy's 250, so the pull
        // must not bring it back.
        mutations.recordRemoval(1, WatchStateMutationStore.Kind.PROGRESS, "tt3", removedAt = 300L)
        // What another device of the account pushed before.
        val entries = "[${remote("tt1", 200L)},${remote("tt2", 400L)},${remote("tt3", 250L)},${remote("tt4", 100L)}]"
        account.client.postgrest.rpc(
            "sync_push_watch_progress",
            Json.parseToJsonElement("""{"p_profile_id":1,"p_client_id":"other-device","p_entries":$entries}""").jsonObject,
        )

        // The expected 2 matches the two titles the merge changes: tt1, where remote 200 beats
        // local 100, and tt4, which exists only remotely. tt2 stays at its local 500 and tt3 stays
        // removed.
        assertEquals(2, service.pullFromRemote(1).getOrThrow())
        val local = preferences.observeAllRawProgress(1).first().associateBy { it.contentId }
        // tt9 survives the pull although the remote does not have it, so a pull does not delete
        // local entries the account lacks.
        assertEquals(setOf("tt1", "tt2", "tt4", "tt9"), local.keys)
        assertEquals(200L, local.getValue("tt1").lastWatched)
        assertEquals(500L, local.getValue("tt2").lastWatched)

        // The push runs after the pull, so it sends the merged entries and the pending tt3
        // removal.
        service.pushToRemote(1).getOrThrow()
        // The account now holds the app's own entries (not the tracked tt9) and no longer the removed tt3.
        val pulled = account.client.postgrest.rpc("sync_pull_watch_progress", buildJsonObject { put("p_profile_id", 1) }).data
        val stored = Json.parseToJsonElement(pulled).jsonArray.map { it.jsonObject }
            .associate { it.getValue("content_id").jsonPrimitive.content to it.getValue("last_watched").jsonPrimitive.long }
        assertEquals(mapOf("tt1" to 200L, "tt2" to 500L, "tt4" to 100L), stored)
        // The pending removal is cleared once the push has sent it.
        assertEquals(emptyMap<String, Long>(), mutations.pendingRemovals(1, WatchStateMutationStore.Kind.PROGRESS))
    }
}
