/*
 * Runs PluginSyncService against the local backend. It checks that a pull requested for a profile
 * other than the active one writes that profile's plugin repositories. Data pushed through the
 * sync_push_plugins RPC under another client id stands in for a second device. After
 * requestPull(2), the test polls the store while running under PluginSyncProfile(2) until the
 * repository appears. It then checks that the active profile's list is still empty.
 */
package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.TestAccount
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.data.local.PluginDataStore
import com.sysalin.tv.data.local.PluginSyncProfile
import com.sysalin.tv.domain.model.PluginRepository
import com.sysalin.tv.stubs.server.LocalServers
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginSyncServiceTest {
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun aRequestedPullStoresTheAccountsRepositoriesForTheRequestedProfile() = runBlocking {
        val account = TestAccount(LocalServers.start())
        val profiles = account.profiles
        // The store is built with the profile factory and manager, so which profile's data it
        // reads depends on the profile context.
        val store = PluginDataStore(account.context, NetworkModule.provideMoshi(), profiles.factory, profiles.profileManager)
        val service = PluginSyncService(
            account.client.postgrest, account.authManager, store, profiles.profileManager, SyncClientIdentity(account.context),
        )
        // Signs in before the push and the pull, so both run as this account.
        account.signIn()
        // What another device of the account pushed for profile 2.
        account.client.postgrest.rpc(
            "sync_push_plugins",
            Json.parseToJsonElement(
                """{"p_profile_id":2,"p_client_id":"other-device","p_repositories":[{"url":"https://plugins.example/repo.json","name":"Repo","enabled":false}]}""",
            ).jsonObject,
        )

        // Profile 1 stays active; the scheduler runs the pull inside profile 2.
        service.requestPull(2)
        val pulled = withTimeout(5_000) {
            // Reading inside PluginSyncProfile(2) targets profile 2's store instead of the active
            // profile's.
            var repositories = withContext(PluginSyncProfile(2)) { store.repositories.first() }
            // The pull runs in the background, so the test checks every 50 ms until the list is no
            // longer empty or 5 seconds pass.
            while (repositories.isEmpty()) {
                delay(50)
                repositories = withContext(PluginSyncProfile(2)) { store.repositories.first() }
            }
            repositories
        }
        assertEquals(listOf(PluginRepository(url = "https://plugins.example/repo.json", name = "Repo", enabled = false)), pulled)
        // Read outside any profile context, this is active profile 1, which the pull left
        // untouched.
        assertEquals(emptyList<PluginRepository>(), store.repositories.first())
    }
}
