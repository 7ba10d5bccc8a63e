package com.sysalin.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.squareup.moshi.Moshi
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.data.local.StartupAuthNotice
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.local.TraktTokens
import com.sysalin.tv.data.remote.api.TraktApi
import com.sysalin.tv.data.remote.dto.TraktDeviceCodeDto
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TraktAuthServiceTest {
    private val context: android.content.Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()
    private val factory = ProfileDataStoreFactory(context)
    private val profiles = ProfileManager(ProfileDataStore(context, Moshi.Builder().build()), factory, emptySet(), context)
    private val tokens = TraktAuthDataStore(factory, profiles)
    private val notices = AuthSessionNoticeDataStore(context)
    private val service = TraktAuthService(context, localApi<TraktApi>(server), tokens, notices)

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun deviceCodeSignInWaitsForTheUserThenKeepsTheTokens() = runBlocking {
        server.enqueue(json("""{"device_code":"dev","user_code":"ABCD1234","verification_url":"https://trakt.tv/activate","expires_in":600,"interval":5}"""))
        server.enqueue(MockResponse().setResponseCode(400))
        server.enqueue(json("""{"access_token":"acc","refresh_token":"ref","expires_in":7776000,"created_at":1700000000}"""))
        server.enqueue(json("""{"username":"jane"}"""))

        val code: TraktDeviceCodeDto = service.startDeviceAuth()
        assertEquals("ABCD1234", code.userCode)
        assertEquals(TraktDevicePollResult.Pending, service.pollDeviceAuth(code))
        assertEquals(TraktDevicePollResult.SignedIn("jane"), service.pollDeviceAuth(code))

        assertEquals(TraktTokens("acc", "ref", (1700000000L + 7776000L) * 1000, "jane"), tokens.currentTokens())
        assertEquals(listOf("/oauth/device/code", "/oauth/device/token", "/oauth/device/token", "/users/me"), List(4) { server.takeRequest().path })
    }

    @Test
    fun aRefusedRefreshSignsOutAndLeavesANotice() = runBlocking {
        tokens.saveTokens(TraktTokens("old", "ref", expiresAtMillis = 0L))
        server.enqueue(MockResponse().setResponseCode(401))

        assertNull(service.accessToken())

        assertEquals("/oauth/token", server.takeRequest().path)
        assertNull(tokens.currentTokens())
        assertEquals(StartupAuthNotice.TRAKT, notices.pendingNotice.first())
    }
}
