package com.sysalin.tv.core.auth

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.data.local.StartupAuthNotice
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.UserProfile
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthManagerTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aSessionEndingOnItsOwnLeavesANoticeAndEveryAccountLeavingResetsTheDevice() = runBlocking {
        val account = TestAccount(server.url("/").toString())
        account.signIn()
        account.profiles.profileManager.saveProfiles(listOf(UserProfile(1, "Main"), UserProfile(2, "Kids")))
        account.profiles.profileManager.setActiveProfile(2)
        val kidsLayout = account.profiles.factory.get(2, "layout")
        kidsLayout.edit { it[stringPreferencesKey("discover_location")] = "OFF" }
        account.lockStates.setPin(2, "1234")

        // The SDK drops the session (expired or revoked): not a sign-out of this device.
        account.client.auth.clearSession()
        account.awaitState { it == AuthState.SignedOut }

        assertEquals(StartupAuthNotice.SYSALIN, account.notices.pendingNotice.first())
        assertEquals(emptyList<UserProfile>(), account.profiles.profileManager.profiles.first())
        assertEquals(1, account.profiles.profileManager.activeProfileId.value)
        assertTrue(kidsLayout.data.first().asMap().isEmpty())
        assertTrue(account.lockStates.verifyPin(2, "0000"))

        // A sign-out asked for on this device leaves no notice.
        account.notices.consumeNotice(StartupAuthNotice.SYSALIN)
        server.enqueue(MockResponse().setResponseCode(204))
        account.signIn("user-2")
        account.authManager.signOut()
        account.awaitState { it == AuthState.SignedOut }
        assertNull(account.notices.pendingNotice.first())
    }
}
