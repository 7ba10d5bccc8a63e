/*
 * Signs a test account in against the local auth service, installs the local addon through the
 * real repository and checks that the install reaches both the profile's preferences and the
 * account. A wrong password must fail first. The correct one then leads to the FullAccount state,
 * and only after that are the sync service and repository built over the account's client,
 * profiles and auth manager.
 */
package com.sysalin.tv.data.repository

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sysalin.tv.core.auth.TestAccount
import com.sysalin.tv.core.sync.AddonSyncService
import com.sysalin.tv.core.sync.SyncClientIdentity
import com.sysalin.tv.data.local.AddonPreferences
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.stubs.server.LocalServers
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** The account's sign-in and the addon install, against the local replacements (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class LocalAddonAccountTest {
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun aSignedInAccountInstallsTheLocalAddonAndKeepsItOnTheAccount() = runBlocking {
        val url = LocalServers.start()
        val account = TestAccount(url)
        // runCatching keeps the expected sign-in failure from ending the test.
        val wrong = runCatching {
            account.client.auth.signInWith(Email) {
                email = "viewer@sysalin.local"
                password = "not-the-password"
            }
        }
        assertTrue(wrong.isFailure)
        account.client.auth.signInWith(Email) {
            email = "viewer@sysalin.local"
            password = "sysalin-viewer"
        }
        // The sync service and the repository are built only after the auth state reaches
        // FullAccount.
        account.awaitState { it is AuthState.FullAccount }

        val profiles = account.profiles
        val addonPreferences = AddonPreferences(profiles.factory, profiles.profileManager)
        val sync = AddonSyncService(
            account.client.postgrest,
            account.authManager,
            addonPreferences,
            profiles.profileManager,
            SyncClientIdentity(account.context),
        )
        val api = Retrofit.Builder()
            .baseUrl("$url/addons/")
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(AddonApi::class.java)
        val repository = AddonRepositoryImpl(api, addonPreferences, sync, account.authManager, account.context)

        repository.addAddon(LocalServers.addonManifestUrl)

        // The first emission of installed addons must hold exactly the local addon's id.
        assertEquals("org.sysalin.local", repository.getInstalledAddons().first().single().id)
        // The push to the account runs in the background; the account gives the url back once it landed.
        val pulled = withTimeout(5_000) {
            // Polls every 50 ms until pullFromRemote returns a non-empty list; getOrThrow surfaces
            // a failed pull at once, and withTimeout fails the test after 5 seconds.
            var urls = sync.pullFromRemote().getOrThrow()
            while (urls.isEmpty()) {
                delay(50)
                urls = sync.pullFromRemote().getOrThrow()
            }
            urls
        }
        assertEquals(listOf(LocalServers.addonManifestUrl), pulled)
    }
}
