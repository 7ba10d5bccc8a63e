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
    fun aRefusedRefreshSignsOutAndLeavesANotice() = runBlocking {
        tokens.saveTokens(TraktTokens("old", "ref", expiresAtMillis = 0L))
        server.enqueue(MockResponse().setResponseCode(401))

        assertNull(service.accessToken())

        assertEquals("/oauth/token", server.takeRequest().path)
        assertNull(tokens.currentTokens())
        assertEquals(StartupAuthNotice.TRAKT, notices.pendingNotice.first())
    }
}
