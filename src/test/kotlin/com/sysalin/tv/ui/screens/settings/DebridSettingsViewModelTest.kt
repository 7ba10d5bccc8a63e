/*
 * Drives DebridSettingsViewModel to store a TorBox key and turn debrid on. It then resolves a
 * torrent stream with a DirectDebridResolver built on the same DebridSettingsDataStore and on
 * Retrofit APIs from NetworkModule. The resolved stream is expected under the base URL that
 * LocalServers.start returns. The main dispatcher is swapped for an unconfined test dispatcher so
 * the view model's coroutines run at once. The test waits for the store before resolving.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.core.debrid.DirectDebridPlayableResult
import com.sysalin.tv.core.debrid.DirectDebridResolver
import com.sysalin.tv.core.debrid.LocalDebridService
import com.sysalin.tv.core.debrid.PremiumizeDirectDebridResolver
import com.sysalin.tv.core.debrid.PremiumizeDirectDownloadFileSelector
import com.sysalin.tv.core.debrid.RealDebridDirectDebridResolver
import com.sysalin.tv.core.debrid.RealDebridFileSelector
import com.sysalin.tv.core.debrid.TorboxDirectDebridResolver
import com.sysalin.tv.core.debrid.TorboxFileSelector
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.stubs.server.LocalServers
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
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

/** A TorBox key and the debrid switch set in the Debrid section, then a torrent stream resolved through them (LocalServers). */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DebridSettingsViewModelTest {
    /**
     * Replaces Dispatchers.Main before each test, so viewModelScope work starts eagerly on the
     * calling thread.
     */
    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    /**
     * Restores the main dispatcher and then stops the servers, even when the test fails.
     */
    @After
    fun tearDown() {
        Dispatchers.resetMain()
        LocalServers.stop()
    }

    @Test
    fun aKeySetInTheSectionResolvesATorrentStream() = runOffMain {
        val url = LocalServers.start()
        val profiles = LocalStoreTestProfiles()
        val store = DebridSettingsDataStore(profiles.factory, profiles.profileManager)
        val http = OkHttpClient()
        val moshi = NetworkModule.provideMoshi()
        // Each service gets its own Retrofit, built on one shared OkHttpClient and Moshi instance.
        val torbox = NetworkModule.provideTorboxApi(NetworkModule.provideTorboxRetrofit(http, moshi))
        val premiumize = NetworkModule.providePremiumizeApi(NetworkModule.providePremiumizeRetrofit(http, moshi))
        val realDebrid = NetworkModule.provideRealDebridApi(NetworkModule.provideRealDebridRetrofit(http, moshi))
        // The view model takes the TorBox and Premiumize APIs besides the store; only the store is
        // read back here.
        val viewModel = DebridSettingsViewModel(profiles.context, store, torbox, premiumize)
        // The resolver and its TorBox, Real-Debrid and Premiumize parts all take the same store,
        // so they see the key and the switch that the view model wrote.
        val resolver = DirectDebridResolver(
            store,
            TorboxDirectDebridResolver(store, torbox, TorboxFileSelector()),
            RealDebridDirectDebridResolver(store, realDebrid, RealDebridFileSelector()),
            PremiumizeDirectDebridResolver(store, premiumize, PremiumizeDirectDownloadFileSelector()),
            LocalDebridService(store, torbox, premiumize),
        )
        // The local catalogue's torrent of "Static Bloom".
        val hash = MessageDigest.getInstance("SHA-1").digest("sysalin:tt9900005".toByteArray()).joinToString("") { "%02x".format(it) }

        viewModel.setTorboxApiKey("key")
        viewModel.setEnabled(true)
        // Both values are awaited in one condition, so resolving starts only once the store shows
        // the switch on and the key set.
        withTimeout(5_000) { store.settings.first { it.enabled && it.torboxApiKey == "key" } }
        // The stream carries only the info hash, 40 lowercase hex digits formed by two %02x digits
        // per SHA-1 byte. It is resolved as a movie, so season and episode are null.
        val result = resolver.resolveToPlayableStream(Stream(infoHash = hash), season = null, episode = null, isEpisode = false)

        // If the result is not Success, the cast throws ClassCastException, which fails the test
        // before the URL comparison.
        assertEquals("$url/addons/files/media/tt9900005.wav", ((result as DirectDebridPlayableResult.Success).stream.url))
    }
}
