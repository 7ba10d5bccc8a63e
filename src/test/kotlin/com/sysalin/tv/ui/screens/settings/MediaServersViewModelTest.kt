/*
 * Tests MediaServersViewModel over a real ServerRepository. The repository's only provider is a
 * reflection proxy, and its persistence is an in-memory map. The connect helper starts a sign-in
 * and polls the sign-in state until it settles. It returns the connection the callback delivered,
 * or null. The cases cover failures mapped to ServerFailure kinds, a successful sign-in saved
 * under the selected profile, and a server added signed out that gains a session from the Compose
 * settings screen.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.sysalin.tv.data.mediaserver.ServerConnection
import com.sysalin.tv.data.mediaserver.ServerException
import com.sysalin.tv.data.mediaserver.ServerFailure
import com.sysalin.tv.data.mediaserver.ServerPersistence
import com.sysalin.tv.data.mediaserver.ServerProvider
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.data.mediaserver.ServerSignIn
import com.sysalin.tv.data.repository.awaitUntil
import java.lang.reflect.Proxy
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class MediaServersViewModelTest {
    @get:Rule
    val compose = createComposeRule()

    /** A server kind whose sign-in fails for the passwords "bad" (auth) and "boom" (any error). */
    private val provider = Proxy.newProxyInstance(
        ServerProvider::class.java.classLoader,
        arrayOf(ServerProvider::class.java),
    ) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args[0]
            "hashCode" -> 0
            "getId" -> "fake"
            "getDisplayName" -> "Fake"
            "signIn" -> when (args[2]) {
                // A checked exception cannot be thrown through a proxy; the continuation takes it.
                "bad" -> {
                    // The continuation is the last argument of the suspending signIn. Resuming it
                    // with the exception and returning COROUTINE_SUSPENDED makes the caller
                    // receive ServerException(AUTH_REQUIRED) as if it had been thrown after a
                    // suspension.
                    @Suppress("UNCHECKED_CAST")
                    (args.last() as Continuation<Any?>).resumeWithException(ServerException(ServerFailure.AUTH_REQUIRED))
                    COROUTINE_SUSPENDED
                }
                "boom" -> throw IllegalStateException("socket closed")
                else -> ServerSignIn("srv", "Home server", "10.9", "u1", args[1] as String, "token")
            }
            "libraries" -> emptyList<Any>()
            else -> error("unexpected ${method.name}")
        }
    } as ServerProvider

    /**
     * Keeps each profile's stored text keyed by profile id, exposed as stored so a test can
     * inspect what the repository wrote.
     */
    private val persistence = object : ServerPersistence {
        val stored = mutableMapOf<Int, String>()
        override fun read(profileId: Int): String? = stored[profileId]
        override fun write(profileId: Int, value: String) { stored[profileId] = value }
        override fun clear() = stored.clear()
    }

    /**
     * The repository gets its own scope on a SupervisorJob, so a failing child coroutine does not
     * cancel its siblings.
     */
    private val repository = ServerRepository(persistence, listOf(provider), CoroutineScope(SupervisorJob()))
    /**
     * Lazy, so the view model is created on first use, after setUp has swapped the main
     * dispatcher.
     */
    private val viewModel by lazy { MediaServersViewModel(repository) }

    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Returns null when the attempt ends in an error. withTimeout fails the call if the state has
     * not settled within five seconds.
     */
    private fun connect(address: String, password: String): ServerConnection? = runBlocking {
        var connected: ServerConnection? = null
        viewModel.connect(provider, address, "alice", password) { connected = it }
        // The state leaves "connecting" just before the callback runs, which may be on another thread.
        withTimeout(5_000) { while (viewModel.signIn.value.let { it.connecting || it.error == null && connected == null }) delay(10) }
        connected
    }

    @Test
    fun failedSignInIsReportedByKindAndCleared() {
        // "bad" takes the proxy's AUTH_REQUIRED branch, and the state is expected to hold only
        // that error, with every other field at its default.
        assertNull(connect("host:8096", "bad"))
        assertEquals(ServerSignInState(error = ServerFailure.AUTH_REQUIRED), viewModel.signIn.value)

        // A plain IllegalStateException from the provider is expected to surface as FAILED.
        assertNull(connect("host:8096", "boom"))
        assertEquals(ServerFailure.FAILED, viewModel.signIn.value.error)

        // The proxy accepts the password "ok", so the NOT_FOUND here is expected to come from the
        // address with a space alone.
        assertNull(connect("bad host", "ok"))
        assertEquals(ServerFailure.NOT_FOUND, viewModel.signIn.value.error)

        viewModel.resetSignIn()
        assertEquals(ServerSignInState(), viewModel.signIn.value)
    }

    @Test
    fun successfulSignInIsStoredAndListed() {
        // A profile is selected first, so the saved entry is written under key 1.
        repository.selectProfile(1)
        val connection = connect("host:8096/", "ok")!!

        // The trailing slash is dropped and an http scheme added. The name comes from the
        // ServerSignIn the proxy returned, not from the address.
        assertEquals("http://host:8096", connection.address)
        assertEquals("Home server", connection.name)
        assertEquals(ServerSignInState(), viewModel.signIn.value)
        assertEquals(listOf(connection), viewModel.connections.value)
        assertTrue(persistence.stored.getValue(1).contains("Home server"))
    }

    @Test
    fun aServerPulledWithTheSettingsIsListedApartAndOkSignsInToItOnThisDevice() {
        // Restores the main dispatcher for this Compose test, undoing the unconfined one set in
        // setUp.
        Dispatchers.resetMain()
        repository.selectProfile(1)
        // The pulled entry has an empty user id and an empty token, which is the shape the screen
        // lists apart as not signed in.
        runBlocking { repository.addSignedOut(listOf(ServerConnection("s1", "fake", "Pulled server", "http://host:8096", userId = "", username = "alice", accessToken = ""))) }
        var opened: String? = null
        compose.setContent { MediaServersSettingsContent(FocusRequester(), { opened = it }, viewModel) }

        compose.onNodeWithText("No servers added").assertExists()
        compose.onNodeWithText("NOT SIGNED IN").assertExists()
        // Clicking the signed-out server opens a connect dialog named after the proxy's display
        // name, "Fake".
        compose.onNodeWithText("Pulled server").performClick()
        compose.onNodeWithText("Connect to Fake").assertExists()
        // The OnClick semantics action calls the button's click handler directly, without a touch
        // gesture.
        compose.onNodeWithText("Connect").performSemanticsAction(SemanticsActions.OnClick)
        awaitUntil { opened != null }
        assertEquals("s1", opened)
        // The callback got the pulled entry's id "s1", and single() shows no second entry was
        // added, so the sign-in gave that entry its session.
        assertTrue(viewModel.connections.value.single().hasSession)
    }
}
