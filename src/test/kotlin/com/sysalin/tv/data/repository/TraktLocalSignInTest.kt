/*
 * Runs Trakt's device sign-in end to end against the local Trakt. It then checks how progress the
 * player reports optimistically is shown until Trakt's next sync replaces it. Both tests build the
 * Trakt client through NetworkModule on one OkHttpClient, which also acts as the user opening the
 * verification page, and they sign in by polling after the code is entered.
 */
package com.sysalin.tv.data.repository

import com.squareup.moshi.Moshi
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.stubs.server.LocalServers
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Trakt device sign-in through TraktAuthService against the local Trakt (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class TraktLocalSignInTest {
    private val context: android.content.Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun theCodeSignsInOnceTheUserEntersItAndTheTokenReadsTheAccount() = runBlocking {
        LocalServers.start()
        val http = OkHttpClient()
        val api = NetworkModule.provideTraktApi(
            NetworkModule.provideTraktRetrofit(NetworkModule.provideTraktOkHttpClient(http), NetworkModule.provideMoshi()),
        )
        val factory = ProfileDataStoreFactory(context)
        val profiles = ProfileManager(ProfileDataStore(context, Moshi.Builder().build()), factory, emptySet(), context)
        val service = TraktAuthService(context, api, TraktAuthDataStore(factory, profiles), AuthSessionNoticeDataStore(context))

        // Before the user enters the code, polling reports Pending.
        val code = service.startDeviceAuth()
        assertEquals(TraktDevicePollResult.Pending, service.pollDeviceAuth(code))
        // The user opens the verification page with the code shown on the TV.
        val page = code.verificationUrl.toHttpUrl().newBuilder().addQueryParameter("code", code.userCode).build()
        http.newCall(Request.Builder().url(page).build()).execute().use { assertEquals(200, it.code) }

        assertEquals(TraktDevicePollResult.SignedIn("viewer"), service.pollDeviceAuth(code))
        // authorized hands the new token to the call, and the account the call reads is the one
        // the poll named.
        assertEquals("viewer", service.authorized { api.getMe(it) }!!.body()!!.username)
    }

    @Test
    fun progressThePlayerReportedShowsUntilTraktsNextSync() = runBlocking {
        LocalServers.start()
        val http = OkHttpClient()
        val api = NetworkModule.provideTraktApi(
            NetworkModule.provideTraktRetrofit(NetworkModule.provideTraktOkHttpClient(http), NetworkModule.provideMoshi()),
        )
        val factory = ProfileDataStoreFactory(context)
        val profiles = ProfileManager(ProfileDataStore(context, Moshi.Builder().build()), factory, emptySet(), context)
        val authData = TraktAuthDataStore(factory, profiles)
        val auth = TraktAuthService(context, api, authData, AuthSessionNoticeDataStore(context))
        // The second test signs in the same way, because the progress service below needs a
        // signed-in auth service.
        val code = auth.startDeviceAuth()
        val page = code.verificationUrl.toHttpUrl().newBuilder().addQueryParameter("code", code.userCode).build()
        http.newCall(Request.Builder().url(page).build()).execute().close()
        assertEquals(TraktDevicePollResult.SignedIn("viewer"), auth.pollDeviceAuth(code))
        // unused() builds a proxy whose every call throws, so reaching that dependency fails the
        // test; untouched() fills the others without running their constructors.
        val service = TraktProgressService(
            context, api, auth, unused(), untouched(), TraktSettingsDataStore(factory, profiles), untouched(), untouched(), profiles, untouched(),
        )
        val provider = TraktTrackingProgressProvider(service, LayoutPreferenceDataStore(factory, profiles), authData)
        // Waits up to ten seconds for the provider's first list and keeps only the content ids.
        suspend fun shown() = withTimeout(10_000) { provider.allProgress.first() }.map { it.contentId }
        service.refresh(force = true)
        // A movie at position 1,000 of 6,000, with lastWatched 1.
        val played = WatchProgress("tt9900005", "movie", "Static Bloom", null, null, null, "tt9900005", null, null, null, 1_000L, 6_000L, 1L)

        // The optimistic report shows before any sync, and the optimistic removal hides it again.
        provider.applyOptimisticProgress(played, quiet = false)
        assertEquals(listOf("tt9900005"), shown())
        provider.applyOptimisticRemoval("tt9900005", null, null)
        assertEquals(emptyList<String>(), shown())
        // Trakt's next sync (which never heard of it here) takes over from what was reported.
        provider.applyOptimisticProgress(played, quiet = false)
        // The pause puts the sync at a later millisecond than the report.
        Thread.sleep(2)
        service.refresh(force = true)
        // Trakt has no such item, and its sync result replaces the reported one.
        assertEquals(emptyList<String>(), shown())
    }
}
