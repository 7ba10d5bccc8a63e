/*
 * Checks that a client id saved through AnimeSkipSettingsViewModel reaches the skip lookup. The
 * view model and a SkipIntroRepository share one AnimeSkipSettingsDataStore, and the repository's
 * APIs point at the local stub servers. The test waits until the store holds the id, then asks for
 * intervals. Both intervals are expected from the animeskip provider, while the AniSkip client is
 * bound to the stub named no-aniskip.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.repository.SimklIdResolver
import com.sysalin.tv.data.repository.SkipIntroRepository
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The AnimeSkip client id set in the section is what the skip lookups send (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class AnimeSkipSettingsViewModelTest {
    /**
     * Stops the stub servers started inside the test, and runs even when an assertion fails.
     */
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun aClientIdSetInTheSectionFindsAnimeSkipsMarks() = runOffMain {
        LocalServers.start()
        val profiles = LocalStoreTestProfiles()
        // The same store instance goes to the repository and the view model, so what the view
        // model writes is what the lookup reads.
        val store = AnimeSkipSettingsDataStore(profiles.factory, profiles.profileManager)
        val repository = SkipIntroRepository(
            introDbApi = localApi("introdb"),
            aniSkipApi = localApi("no-aniskip"),
            animeSkipApi = localApi("animeskip"),
            simklResolver = SimklIdResolver(OkHttpClient(), NetworkModule.provideSimklApiConfiguration()),
            animeSkipSettingsDataStore = store,
            tmdbService = TmdbService(localApi("tmdb")),
        )

        val viewModel = AnimeSkipSettingsViewModel(store, localApi("animeskip"))
        viewModel.setClientId("test-client")
        // Waits up to five seconds for the store's flow to emit the new id, so the repository is
        // not queried before the write has landed.
        withTimeout(5_000) { store.clientId.first { it == "test-client" } }

        // "Fox at the Window" (MAL 99007), found by the AniList id Simkl gives.
        assertEquals(listOf("op" to "animeskip", "ed" to "animeskip"), repository.getSkipIntervalsForMal("99007", 1).map { it.type to it.provider })
    }
}
