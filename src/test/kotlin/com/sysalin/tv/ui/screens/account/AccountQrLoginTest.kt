/*
 * Starts MainActivity against the local backend and walks its AccountViewModel through QR sign-in.
 * The test waits for SignedOut, starts the login, waits for a code and approves it on the server
 * as a viewer. It then waits for FullAccount with the user id the server returned. awaitState
 * drives the test by advancing the main looper, so the view model's polling delays actually
 * elapse.
 */
package com.sysalin.tv.ui.screens.account

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.stubs.server.LocalServers
import java.time.Duration
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The TV sign-in by QR code, through the app's own component, against the local backend (LocalServers). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class AccountQrLoginTest : LocalServersAppTest() {
    @Test
    fun aCodeTheViewerApprovesOnThePhoneSignsTheViewerIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // Fetched through the activity's ViewModelProvider, so this is the activity's own
        // instance.
        val viewModel = ViewModelProvider(activity)[AccountViewModel::class.java]
        awaitState(viewModel) { it.authState == AuthState.SignedOut }

        viewModel.startQrLogin()
        val login = awaitState(viewModel) { it.qrLogin?.code != null }.qrLogin!!
        assertNotNull("QR shown", login.qr)
        // Approving on the server returns the user id that the signed-in state must then carry.
        val userId = LocalServers.approveTvLogin(login.code!!, "viewer@sysalin.local", "sysalin-viewer")
        assertNotNull(userId)

        val signedIn = awaitState(viewModel) { it.authState == AuthState.FullAccount(userId!!) }
        // The QR login state is cleared once the account is signed in.
        assertNull(signedIn.qrLogin)
    }

    /** Runs the main looper (the view model's scope, its poll delays) until [done] holds. */
    private fun awaitState(viewModel: AccountViewModel, done: (AccountUiState) -> Boolean): AccountUiState {
        // A wall-clock deadline of 20 seconds bounds the wait. The failure message includes the
        // last state seen.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            viewModel.uiState.value.takeIf(done)?.let { return it }
            // Advancing the looper clock by 100 ms makes posted delays fire. The short real sleep
            // gives background network work time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        throw AssertionError("not reached; state ${viewModel.uiState.value}")
    }
}
