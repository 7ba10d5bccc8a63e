/*
 * Saves a one-source folder "f1" in CollectionsDataStore and opens FolderDetailViewModel on it
 * through SavedStateHandle. It then checks the loaded tab's title and item ids against the local
 * TMDB and Trakt servers. loadedTab wires the TMDB clients and the Trakt resolver over localApi.
 * It waits until the single tab has finished loading and asserts it carries no error. The two
 * tests cover a TMDB collection given by id and a public Trakt list resolved from its web address.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.lifecycle.SavedStateHandle
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.trakt.TraktPublicListSourceResolver
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.data.repository.unused
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.domain.model.CollectionSource
import com.sysalin.tv.domain.model.TmdbCollectionSource
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A folder opened from Home, on the local TMDB (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class FolderDetailViewModelTest {
    private val profiles = LocalStoreTestProfiles()

    /**
     * JUnit builds a new instance per test, so the servers start here and stop in tearDown once
     * for every test.
     */
    init {
        LocalServers.start()
    }

    @After
    fun tearDown() = LocalServers.stop()



    /** The one tab of a folder with [source], once loaded. */
    private fun loadedTab(source: CollectionSource): FolderTab {
        val api: TmdbApi = localApi("tmdb")
        val tmdb = TmdbMetadataService(api, TmdbService(api))
        val settings = TmdbSettingsDataStore(profiles.factory, profiles.profileManager)
        val collections = CollectionsDataStore(profiles.context, profiles.factory, profiles.profileManager)
        // runBlocking makes the folder stored before the view model reads it.
        runBlocking { collections.setCollections(listOf(CollectionFolder(id = "f1", title = "Folder", sources = listOf(source)))) }

        // The "folderId" entry must match the stored folder's id "f1".
        val vm = FolderDetailViewModel(
            profiles.context, SavedStateHandle(mapOf("folderId" to "f1")), collections, unused(), unused(),
            LayoutPreferenceDataStore(profiles.factory, profiles.profileManager), unused(), untouched(), TmdbService(api), tmdb, settings, untouched(), untouched(), unused(), untouched(),
            TmdbCollectionSourceResolver(tmdb, settings), TraktPublicListSourceResolver(localApi("trakt")), untouched(),
        )
        // singleOrNull keeps the wait going while there is no tab or more than one.
        awaitUntil { vm.uiState.value.tabs.singleOrNull()?.isLoading == false }
        return vm.uiState.value.tabs.single().also { assertNull(it.error) }
    }

    @Test
    fun tmdbCollectionSourceShowsTheCollectionsFilmsInItsOrder() {
        // 995001 is the collection's id in the local TMDB data. The expected ids are its films in
        // the collection's order.
        val tab = loadedTab(TmdbCollectionSource(995001, "Ines Varga Collection"))
        assertEquals("Ines Varga Collection", tab.title)
        assertEquals(listOf("tmdb:990001", "tmdb:990005"), tab.catalogRow?.items?.map { it.id })
    }

    @Test
    fun publicTraktListFromItsAddressShowsItsTitlesInListOrder() {
        // The resolver turns the list's address into a CollectionSource; a null result fails at !!
        // below.
        val source = runBlocking { TraktPublicListSourceResolver(localApi("trakt")).resolve("https://trakt.tv/users/sysalin/lists/staff-picks") }
        val tab = loadedTab(source!!)
        assertEquals("Staff picks", tab.title)
        // Ids follow the list's own order and are not sorted.
        assertEquals(listOf("tt9900005", "tt9900001", "tt9900102", "tt9900003"), tab.catalogRow?.items?.map { it.id })
    }
}
