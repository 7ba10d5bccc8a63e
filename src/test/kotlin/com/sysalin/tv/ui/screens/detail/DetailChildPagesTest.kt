/*
 * Runs two pages a detail page opens, TmdbEntityBrowseViewModel and CastDetailViewModel, against
 * the local TMDB that init starts and tearDown stops for each test. The genre test checks the
 * first page's items, that hasMore is false, and that loadNextPage then changes nothing. The cast
 * test checks the person's name and that credits are grouped by role, films before series.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.lifecycle.SavedStateHandle
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.stubs.server.LocalServers
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The pages a detail page opens, on the local TMDB (LocalServers): a genre's browse page and a person's credits. */
@RunWith(RobolectricTestRunner::class)
class DetailChildPagesTest {
    private val profiles = LocalStoreTestProfiles()

    init {
        LocalServers.start()
    }

    @After
    fun tearDown() = LocalServers.stop()


    /**
     * lazy delays building the client until a test first uses it, after init has started the
     * servers.
     */
    private val api: TmdbApi by lazy { localApi("tmdb") }

    @Test
    fun genrePageListsTheGenresTitlesAndStopsAtTheLastPage() {
        val vm = TmdbEntityBrowseViewModel(
            profiles.context,
            TmdbMetadataService(api, TmdbService(api)),
            TmdbSettingsDataStore(profiles.factory, profiles.profileManager),
            FakeProgress(),
            WatchedSeriesStateHolder(profiles.factory, profiles.profileManager),
            untouched(),
            untouched(),
            SavedStateHandle(mapOf("entityKind" to "genre", "entityId" to "18", "entityName" to "Drama", "mediaType" to "tv")),
        )
        // Page 1 marks the first load as done.
        awaitUntil { vm.uiState.value.page == 1 }
        // The local catalogue's one Drama series ("Small Kitchen" is a comedy).
        assertEquals(listOf("tmdb:990101"), vm.uiState.value.items.map { it.id })
        // The tv media type comes back as apiType "series".
        assertEquals("series", vm.uiState.value.items.single().apiType)
        assertFalse(vm.uiState.value.hasMore)

        // With hasMore false, this neither loads nor changes the page, so the state can be checked
        // at once.
        vm.loadNextPage()
        assertEquals(1, vm.uiState.value.page)
        assertFalse(vm.uiState.value.isLoading)
        assertEquals("Drama", vm.uiState.value.title)
    }

    @Test
    fun castPageGroupsCreditsByRole() {
        val vm = CastDetailViewModel(
            profiles.context,
            TmdbMetadataService(api, TmdbService(api)),
            TmdbSettingsDataStore(profiles.factory, profiles.profileManager),
            FakeProgress(),
            WatchedSeriesStateHolder(profiles.factory, profiles.profileManager),
            untouched(),
            untouched(),
            // Kasia Lind, director of "Night Freight" (990003) and "Signal Tower" (990101).
            SavedStateHandle(mapOf("personId" to "880005", "name" to "Kasia")),
        )
        awaitUntil { !vm.uiState.value.isLoading }
        assertEquals("Kasia Lind", vm.uiState.value.name)
        // Her movie and TV credits come from the crew as director: films first.
        val groups = vm.uiState.value.roleGroups
        // A single DIRECTOR group holds both credits: the film 990003 before the series 990101.
        assertEquals(listOf("DIRECTOR" to listOf("tmdb:990003", "tmdb:990101")), groups.map { g -> g.role to g.items.map { it.id } })
    }
}
