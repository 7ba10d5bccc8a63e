package com.sysalin.tv.ui.screens.collection

import androidx.lifecycle.SavedStateHandle
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.data.repository.unused
import com.sysalin.tv.domain.model.CollectionFolder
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

    init {
        LocalServers.start()
    }

    @After
    fun tearDown() = LocalServers.stop()



    @Test
    fun tmdbCollectionSourceShowsTheCollectionsFilmsInItsOrder() {
        val api: TmdbApi = localApi("tmdb")
        val tmdb = TmdbMetadataService(api, TmdbService(api))
        val settings = TmdbSettingsDataStore(profiles.factory, profiles.profileManager)
        val collections = CollectionsDataStore(profiles.context, profiles.factory, profiles.profileManager)
        val source = TmdbCollectionSource(995001, "Ines Varga Collection")
        runBlocking { collections.setCollections(listOf(CollectionFolder(id = "f1", title = "Varga", sources = listOf(source)))) }

        val vm = FolderDetailViewModel(
            profiles.context, SavedStateHandle(mapOf("folderId" to "f1")), collections, unused(), unused(), untouched(),
            unused(), untouched(), TmdbService(api), tmdb, settings, untouched(), untouched(), unused(), untouched(),
            TmdbCollectionSourceResolver(tmdb, settings), untouched(), untouched(),
        )
        awaitUntil { vm.uiState.value.tabs.singleOrNull()?.isLoading == false }
        val tab = vm.uiState.value.tabs.single()
        assertNull(tab.error)
        assertEquals("Ines Varga Collection", tab.title)
        assertEquals(listOf("tmdb:990001", "tmdb:990005"), tab.catalogRow?.items?.map { it.id })
    }
}
