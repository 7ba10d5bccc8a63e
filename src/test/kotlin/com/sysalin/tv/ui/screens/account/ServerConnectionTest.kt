/*
 * Feeds two addresses to ServerConnectionViewModel. A bare host is refused without the process
 * ending. The local backend's URL with a trailing slash gets stored, and the app restarts. A loop
 * waits until Robolectric's ShadowProcess reports the process killed. The test then checks that
 * the stored backend URL has no trailing slash, is custom, and that exactly one MainActivity start
 * carrying FLAG_ACTIVITY_CLEAR_TASK was issued. forgetServer resets the store after each test.
 */
package com.sysalin.tv.ui.screens.account

import android.content.Intent
import android.os.Looper
import android.os.Process
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.data.local.ServerConfigurationStore
import com.sysalin.tv.stubs.server.LocalServers
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess

/** Connecting the app to another server, through the app's own component (LocalServers). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class ServerConnectionTest : LocalServersAppTest() {
    /** The stored server outlives the test's application; the next one starts on its own. */
    @After
    fun forgetServer() = runBlocking { ServerConfigurationStore(ApplicationProvider.getApplicationContext()).reset() }

    @Test
    fun anotherServerIsStoredAndTheAppRestartsOnIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val viewModel = ViewModelProvider(activity)[ServerConnectionViewModel::class.java]
        // The application's shadow records started activities, read back after the restart.
        val app = shadowOf(activity.application)

        viewModel.onBackendUrlChange("127.0.0.1")
        viewModel.connect()
        // One idle is enough for the refusal, since no network is involved.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("an address without http(s) is refused", viewModel.uiState.value.invalidAddress)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))

        // The trailing slash here is absent from the stored URL checked below.
        viewModel.onBackendUrlChange("${LocalServers.baseUrl}/")
        viewModel.connect()
        // The restart involves a server round trip, so the looper is advanced in 50 ms steps for
        // up to 10 seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (!ShadowProcess.wasKilled(Process.myPid()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("the process ended", ShadowProcess.wasKilled(Process.myPid()))
        val stored = ServerConfigurationStore(activity.applicationContext).activeConfiguration()
        assertEquals(LocalServers.baseUrl, stored.backendUrl)
        assertTrue(stored.isCustom())
        // nextStartedActivity removes what it returns, so the null below proves only one activity
        // was started.
        val restart = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(app.nextStartedActivity)
    }
}
