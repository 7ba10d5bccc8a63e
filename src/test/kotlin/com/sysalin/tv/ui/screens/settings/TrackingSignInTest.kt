package com.sysalin.tv.ui.screens.settings

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.stubs.keystore.AndroidKeyStoreStandIn
import java.time.Duration
import kotlinx.coroutines.flow.StateFlow
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Each tracking service's sign-in through its view model of the Tracking section, against the
 * local replacement: the code shown is approved on its verification page, the account signs in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class TrackingSignInTest : LocalServersAppTest() {
    private lateinit var viewModels: ViewModelProvider

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        viewModels = ViewModelProvider(Robolectric.buildActivity(MainActivity::class.java).create().get())
    }

    @Test
    fun traktSignsInWithTheApprovedCodeAndOut() {
        val viewModel = viewModels[TraktViewModel::class.java]
        viewModel.startSignIn()
        approve(await(viewModel.account) { it.code != null }.code!!)
        assertEquals("viewer", await(viewModel.account) { it.signedIn }.username)

        viewModel.signOut()
        await(viewModel.account) { !it.signedIn }
    }

    /** The user opens the verification page with the code the TV shows. */
    private fun approve(code: TrackingSignInCode) {
        val page = code.verificationUrl.toHttpUrl().newBuilder().addQueryParameter("code", code.userCode).build()
        OkHttpClient().newCall(Request.Builder().url(page).build()).execute().use { assertEquals(200, it.code) }
    }

    /** Runs the main looper (the view model's scope, its poll delays) until [done] holds. */
    private fun await(state: StateFlow<TrackingAccountState>, done: (TrackingAccountState) -> Boolean): TrackingAccountState {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            state.value.takeIf(done)?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        throw AssertionError("not reached; state ${state.value}")
    }
}
