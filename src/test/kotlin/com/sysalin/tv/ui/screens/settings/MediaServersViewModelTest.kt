package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.mediaserver.ServerConnection
import com.sysalin.tv.data.mediaserver.ServerException
import com.sysalin.tv.data.mediaserver.ServerFailure
import com.sysalin.tv.data.mediaserver.ServerPersistence
import com.sysalin.tv.data.mediaserver.ServerProvider
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.data.mediaserver.ServerSignIn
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
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class MediaServersViewModelTest {
    /** A server kind whose sign-in fails for the passwords "bad" (auth) and "boom" (any error). */
    private val provider = Proxy.newProxyInstance(
        ServerProvider::class.java.classLoader,
        arrayOf(ServerProvider::class.java),
    ) { _, method, args ->
        when (method.name) {
            "getId" -> "fake"
            "getDisplayName" -> "Fake"
            "signIn" -> when (args[2]) {
                // A checked exception cannot be thrown through a proxy; the continuation takes it.
                "bad" -> {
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

    private val persistence = object : ServerPersistence {
        val stored = mutableMapOf<Int, String>()
        override fun read(profileId: Int): String? = stored[profileId]
        override fun write(profileId: Int, value: String) { stored[profileId] = value }
        override fun clear() = stored.clear()
    }

    private val repository = ServerRepository(persistence, listOf(provider), CoroutineScope(SupervisorJob()))
    private val viewModel by lazy { MediaServersViewModel(repository) }

    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    private fun connect(address: String, password: String): ServerConnection? = runBlocking {
        var connected: ServerConnection? = null
        viewModel.connect(provider, address, "alice", password) { connected = it }
        // The state leaves "connecting" just before the callback runs, which may be on another thread.
        withTimeout(5_000) { while (viewModel.signIn.value.let { it.connecting || it.error == null && connected == null }) delay(10) }
        connected
    }

    @Test
    fun failedSignInIsReportedByKindAndCleared() {
        assertNull(connect("host:8096", "bad"))
        assertEquals(ServerSignInState(error = ServerFailure.AUTH_REQUIRED), viewModel.signIn.value)

        assertNull(connect("host:8096", "boom"))
        assertEquals(ServerFailure.FAILED, viewModel.signIn.value.error)

        assertNull(connect("bad host", "ok"))
        assertEquals(ServerFailure.NOT_FOUND, viewModel.signIn.value.error)

        viewModel.resetSignIn()
        assertEquals(ServerSignInState(), viewModel.signIn.value)
    }

    @Test
    fun successfulSignInIsStoredAndListed() {
        repository.selectProfile(1)
        val connection = connect("host:8096/", "ok")!!

        assertEquals("http://host:8096", connection.address)
        assertEquals("Home server", connection.name)
        assertEquals(ServerSignInState(), viewModel.signIn.value)
        assertEquals(listOf(connection), viewModel.connections.value)
        assertTrue(persistence.stored.getValue(1).contains("Home server"))
    }
}
