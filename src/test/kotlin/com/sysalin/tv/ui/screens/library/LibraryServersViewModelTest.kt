/*
 * Connects a ServerRepository to the local Jellyfin server and checks the shelves
 * LibraryServersViewModel builds from its libraries. AndroidKeyStoreStandIn.install() runs before
 * the repository is made, the repository selects profile 1, and connect finishes before the view
 * model exists. Shelves start empty or null and are polled until entries arrive.
 */
package com.sysalin.tv.ui.screens.library

import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.mediaserver.AndroidServerPersistence
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.data.mediaserver.jellyfin.JellyfinProvider
import com.sysalin.tv.data.mediaserver.mediabrowser.ServerClientIdentity
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.unused
import com.sysalin.tv.stubs.keystore.AndroidKeyStoreStandIn
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryServersViewModelTest {
    /**
     * Stops the local servers after each test, since each test starts them itself.
     */
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun aConnectedServersLibrariesShowAsShelves() {
        val address = LocalServers.start() + "/jellyfin"
        AndroidKeyStoreStandIn.install()
        val context = LocalStoreTestProfiles().context
        val provider = JellyfinProvider(OkHttpClient(), ServerClientIdentity("TV", "1.0") { "device-1" })
        val repository = ServerRepository(AndroidServerPersistence(context), listOf(provider), CoroutineScope(SupervisorJob()))
        repository.selectProfile(1)
        // connect suspends, so runBlocking waits for the login before the view model reads the
        // repository.
        runBlocking { repository.connect(provider, address, "viewer", "sysalin-viewer") }

        val viewModel = LibraryServersViewModel(ServerCatalog(context, repository, unused()), repository)
        awaitUntil { viewModel.shelves.value?.isNotEmpty() == true }
        val shelves = viewModel.shelves.value!!.associate { it.title to it.row?.items?.map { item -> item.name } }
        // Titles read "<server name> · <library>", in the server's library order.
        assertEquals(listOf("Sysalin Jellyfin · Movies", "Sysalin Jellyfin · Shows", "Sysalin Jellyfin · Collections"), shelves.keys.toList())
        assertEquals(listOf("Signal Tower", "Small Kitchen"), shelves["Sysalin Jellyfin · Shows"])
        // The Movies shelf holds a full page (50 of the catalogue's 67 movies), so its See all pages on.
        assertEquals(50 to true, viewModel.shelves.value!!.first().row!!.let { it.items.size to it.hasMore })
    }
}
