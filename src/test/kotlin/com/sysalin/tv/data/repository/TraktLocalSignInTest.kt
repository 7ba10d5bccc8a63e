package com.sysalin.tv.data.repository

import com.squareup.moshi.Moshi
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.stubs.server.LocalServers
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

        val code = service.startDeviceAuth()
        assertEquals(TraktDevicePollResult.Pending, service.pollDeviceAuth(code))
        // The user opens the verification page with the code shown on the TV.
        val page = code.verificationUrl.toHttpUrl().newBuilder().addQueryParameter("code", code.userCode).build()
        http.newCall(Request.Builder().url(page).build()).execute().use { assertEquals(200, it.code) }

        assertEquals(TraktDevicePollResult.SignedIn("viewer"), service.pollDeviceAuth(code))
        assertEquals("viewer", service.authorized { api.getMe(it) }!!.body()!!.username)
    }
}
