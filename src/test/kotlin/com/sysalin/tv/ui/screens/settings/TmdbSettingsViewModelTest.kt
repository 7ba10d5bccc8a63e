/*
 * Checks that the language picked through TmdbSettingsViewModel ends up in the profile-scoped
 * TmdbSettingsDataStore that the TMDB calls read. The view model gets a trailer service built on
 * local endpoints and a MetaRepository proxy that throws on any call. The test sets "de" and waits
 * for the store to emit it.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.data.trailer.InAppYouTubeExtractor
import com.sysalin.tv.data.trailer.TrailerService
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.stubs.server.LocalServers
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The TMDB language picked in the section is the one the TMDB calls read. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class TmdbSettingsViewModelTest {
    /**
     * Runs viewModelScope work at once on the calling thread through an unconfined main
     * dispatcher.
     */
    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() {
        Dispatchers.resetMain()
        LocalServers.stop()
    }

    @Test
    fun thePickedLanguageIsStoredForTheTmdbCalls() = runOffMain {
        // The servers are started before the services that use them are built; tearDown stops
        // them.
        LocalServers.start()
        val profiles = LocalStoreTestProfiles()
        val store = TmdbSettingsDataStore(profiles.factory, profiles.profileManager)
        val viewModel = TmdbSettingsViewModel(
            store,
            TrailerService(
                localApi("trailers"), localApi("tmdb"), InAppYouTubeExtractor(OkHttpClient()), store,
                TmdbService(localApi("tmdb")), TrailerSettingsDataStore(profiles.context, profiles.factory, profiles.profileManager),
            ),
            Proxy.newProxyInstance(MetaRepository::class.java.classLoader, arrayOf(MetaRepository::class.java)) { _, method, _ ->
                error("unexpected ${method.name}")
            } as MetaRepository,
            ContinueWatchingEnrichmentCache(profiles.context, profiles.profileManager),
        )

        viewModel.setLanguage("de")

        // first waits for a stored emission with "de", so the write may finish after setLanguage
        // returns.
        assertEquals("de", store.settings.first { it.language == "de" }.language)
    }
}
