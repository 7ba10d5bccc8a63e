/*
 * Checks that a saved server configuration replaces the default one returned by
 * activeConfiguration until reset is called. The store lives in app storage, so the test resets
 * first to start from the default whatever an earlier test saved.
 */
package com.sysalin.tv.data.local

import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.domain.model.ServerCapabilities
import com.sysalin.tv.domain.model.ServerConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerConfigurationStoreTest {
    @Test
    fun aSavedServerReplacesTheDefaultUntilReset() = runBlocking {
        val store = ServerConfigurationStore(ApplicationProvider.getApplicationContext())
        store.reset()
        assertFalse(store.activeConfiguration().isCustom())

        // isCustom becomes true for the saved local server. After reset it is false again, and the
        // configuration equals a default ServerConfiguration.
        val local = ServerConfiguration("http://127.0.0.1:54321", "anon", ServerCapabilities(watchParty = false))
        store.save(local)
        assertEquals(local, store.activeConfiguration())
        assertTrue(store.activeConfiguration().isCustom())

        store.reset()
        assertEquals(ServerConfiguration(), store.activeConfiguration())
    }
}
