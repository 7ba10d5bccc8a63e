/*
 * Drives AuthManager through a TestAccount against the local servers. One account signs in, gives
 * its second profile a layout entry and a PIN, then loses its session on the SDK side. The test
 * checks that a notice is pending and that the device was reset. It then signs in again and signs
 * out through AuthManager, checking that no notice is left and that the old refresh token fails on
 * the backend. The test starts LocalServers itself, and tearDown stops them afterwards.
 */
package com.sysalin.tv.core.auth

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.data.local.StartupAuthNotice
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.UserProfile
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.sysalin.tv.stubs.server.LocalServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthManagerTest {
    /**
     * Runs after the test even when it fails, so servers started in the test body do not outlive
     * it.
     */
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun aSessionEndingOnItsOwnLeavesANoticeAndEveryAccountLeavingResetsTheDevice() = runBlocking {
        val account = TestAccount(LocalServers.start())
        account.signIn()
        // Two profiles with Kids active: after the reset only id 1 is expected to remain, and to
        // be the active one.
        account.profiles.profileManager.saveProfiles(listOf(UserProfile(1, "Main"), UserProfile(2, "Kids")))
        account.profiles.profileManager.setActiveProfile(2)
        val kidsLayout = account.profiles.factory.get(2, "layout")
        // One key in profile 2's layout store gives the reset something to empty.
        kidsLayout.edit { it[stringPreferencesKey("discover_location")] = "OFF" }
        // The later check that "0000" passes for profile 2 shows that the reset dropped this PIN.
        account.lockStates.setPin(2, "1234")

        // The SDK drops the session (expired or revoked): not a sign-out of this device.
        account.client.auth.clearSession()
        // awaitState fails after five seconds if SignedOut never comes.
        account.awaitState { it == AuthState.SignedOut }

        assertEquals(StartupAuthNotice.SYSALIN, account.notices.pendingNotice.first())
        assertEquals(listOf(1), account.profiles.profileManager.profiles.first().map { it.id })
        assertEquals(1, account.profiles.profileManager.activeProfileId.value)
        assertTrue(kidsLayout.data.first().asMap().isEmpty())
        assertTrue(account.lockStates.verifyPin(2, "0000"))

        // A sign-out asked for on this device leaves no notice.
        account.notices.consumeNotice(StartupAuthNotice.SYSALIN)
        // A fresh account, and the first notice was consumed just before, so the null check below
        // reflects only this sign-out.
        account.signIn()
        // Read before signOut so the refresh attempt below can reuse this session's token.
        val refreshToken = account.client.auth.currentSessionOrNull()!!.refreshToken
        account.authManager.signOut()
        account.awaitState { it == AuthState.SignedOut }
        assertNull(account.notices.pendingNotice.first())
        // The sign-out reached the backend: the session can no longer be refreshed there.
        assertTrue(runCatching { account.client.auth.refreshSession(refreshToken) }.isFailure)
    }
}
