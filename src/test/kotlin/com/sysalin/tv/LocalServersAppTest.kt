package com.sysalin.tv

import com.sysalin.tv.stubs.server.LocalServers
import org.junit.AfterClass
import org.junit.BeforeClass

/**
 * A test of the app's own component against the local servers (LocalServers): they start before
 * Robolectric builds the application (and with it the HTTP clients), so the clients see their
 * address in sysalin.serviceUrl.
 */
abstract class LocalServersAppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startLocalServers() {
            LocalServers.start()
        }

        @JvmStatic
        @AfterClass
        fun stopLocalServers() = LocalServers.stop()
    }
}
