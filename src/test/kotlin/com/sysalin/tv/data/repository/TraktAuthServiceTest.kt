/*
 * Saves an expired Trakt token whose refresh the local Trakt refuses. It then checks that
 * accessToken returns null, that the stored tokens are cleared, and that a Trakt notice is left
 * pending. Tokens are kept per profile through the factory and profile manager built here on the
 * Robolectric app context.
 */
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
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A token refresh the local Trakt (LocalServers) refuses. */
@RunWith(RobolectricTestRunner::class)
class TraktAuthServiceTest {
    private val context: android.content.Context = ApplicationProvider.getApplicationContext()
    private val factory = ProfileDataStoreFactory(context)
    private val profiles = ProfileManager(ProfileDataStore(context, Moshi.Builder().build()), factory, emptySet(), context)
    private val tokens = TraktAuthDataStore(factory, profiles)
    private val notices = AuthSessionNoticeDataStore(context)

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun aRefusedRefreshSignsOutAndLeavesANotice() = runBlocking {
        LocalServers.start()
        val service = TraktAuthService(context, localApi<TraktApi>("trakt"), tokens, notices)
        // An expired token whose refresh token the local Trakt never issued.
        tokens.saveTokens(TraktTokens("old", "ref", expiresAtMillis = 0L))

        // expiresAtMillis 0 is long past, so a refresh is attempted, and its refusal yields no
        // token.
        assertNull(service.accessToken())

        // The refused refresh signs the profile out and queues the TRAKT notice.
        assertNull(tokens.currentTokens())
        assertEquals(StartupAuthNotice.TRAKT, notices.pendingNotice.first())
    }
}
