/*
 * Runs StreamRepositoryImpl against the local addon servers with up to three installed addons. It
 * checks how answers pile up per addon, how failures and empty answers end, and how a torrent
 * cached on Premiumize is renamed by the profile's template. Each test builds a repository through
 * repository(), which wires real settings stores over the shared test profiles and a server
 * repository with no media servers, then collects the whole Flow and reads the emissions in order.
 */
package com.sysalin.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.debrid.DebridStreamFormatter
import com.sysalin.tv.core.debrid.DebridStreamPresentation
import com.sysalin.tv.core.debrid.DebridStreamTemplateEngine
import com.sysalin.tv.core.debrid.LocalDebridAvailabilityService
import com.sysalin.tv.core.debrid.LocalDebridService
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
import com.sysalin.tv.domain.model.StreamDebridCacheState
import com.sysalin.tv.data.mediaserver.ServerPersistence
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.data.mediaserver.ServerStreams
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Streams of several installed addons on the local replacements (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class StreamRepositoryImplTest {
    /**
     * JUnit makes a new instance for each test, so the servers start once per test and tearDown
     * stops them; the returned base url prefixes every addon path below.
     */
    private val url = LocalServers.start()
    private val profiles = LocalStoreTestProfiles()

    @After
    fun tearDown() = LocalServers.stop()

    /** Addons A, B, C at [bases]: the local addon, its Cinemeta twin, "$url/none" (404 to all), or [UNREACHABLE]. */
    private fun repository(vararg bases: String, presentation: DebridStreamPresentation = untouched()): StreamRepositoryImpl {
        // This one store feeds the repository's settings and the local debrid availability check.
        // The debrid test writes its settings through another store on the same profiles and
        // counts on this one seeing them.
        val debrid = DebridSettingsDataStore(profiles.factory, profiles.profileManager)
        // Reads null and drops writes, so the server repository starts with no media servers.
        val noServers = object : ServerPersistence {
            override fun read(profileId: Int): String? = null
            override fun write(profileId: Int, value: String) = Unit
            override fun clear() = Unit
        }
        // Addon ids are taken from "abc" by position, and testAddon upper-cases them, so the first
        // base is named "A" and the second "B". The default presentation is made without running
        // its constructor, so a test that leaves it out must not reach debrid naming.
        return StreamRepositoryImpl(
            context = ApplicationProvider.getApplicationContext(),
            api = localApi("addons"),
            addonRepository = FakeAddonRepository(bases.mapIndexed { i, base -> testAddon("abc"[i].toString(), base, "stream") }),
            pluginManager = PluginManager(),
            profileManager = profiles.profileManager,
            debridSettingsDataStore = debrid,
            tmdbService = TmdbService(localApi("tmdb")),
            debridStreamPresentation = presentation,
            localDebridAvailabilityService = LocalDebridAvailabilityService(
                debrid,
                LocalDebridService(debrid, localApi("torbox"), localApi("premiumize")),
            ),
            serverStreams = ServerStreams(ServerRepository(noServers, emptyList(), CoroutineScope(Dispatchers.IO)), untouched()),
        )
    }

    @Test
    fun streamsOfTwoAddonsAreListedInTheOrderTheyAnswer() = runBlocking {
        val emissions = repository("$url/addons", "$url/cinemeta", UNREACHABLE).getStreamsFromAllAddons("movie", "tt9900001").toList()

        // Loading comes first; every later emission must be a Success, or the cast throws.
        assertEquals(NetworkResult.Loading, emissions.first())
        val groups = emissions.drop(1).map { result -> (result as NetworkResult.Success).data }
        // Each answer goes after the ones before it; C's failure adds nothing.
        val names = groups.map { list -> list.map { it.addonName } }
        // There are two successes, one per answering addon. The first holds one group and the
        // second holds both, with the earlier group kept first, e.g. [A] then [A, B], or [B] then
        // [B, A]. C adds no third emission.
        assertEquals(listOf(1, 2), names.map { it.size })
        assertEquals(names[0], names[1].take(1))
        assertEquals(setOf("A", "B"), names[1].toSet())
        assertEquals(names[1], groups[1].map { it.streams.single().addonName })
    }

    @Test
    fun failedAddonsEndInAnErrorAndAddonsWithNothingInAnEmptyList() = runBlocking {
        // A cannot be reached and B has nothing for this id, so the last emission is an Error
        // whose message names A.
        val failed = repository(UNREACHABLE, "$url/addons").getStreamsFromAllAddons("movie", "tt9900999").toList().last()
        assertTrue(failed is NetworkResult.Error && "A: " in failed.message)

        // An empty answer from A and a 404 from B end in an empty Success, not an Error.
        val empty = repository("$url/addons", "$url/none").getStreamsFromAllAddons("movie", "tt9900999").toList().last()
        assertEquals(NetworkResult.Success(emptyList<Any>()), empty)
    }

    @Test
    fun withDebridOnACachedTorrentIsNamedAfterTheProfilesTemplate() = runBlocking {
        val debrid = DebridSettingsDataStore(profiles.factory, profiles.profileManager)
        // The settings are read once before the setters run. Then a Premiumize key, debrid
        // switched on and a name template are stored for the active profile.
        debrid.settings.first()
        debrid.setPremiumizeApiKey("key")
        debrid.setEnabled(true)
        debrid.setStreamNameTemplate("{provider}: {filename}")
        val presentation = DebridStreamPresentation(
            debrid,
            StreamBadgeSettingsDataStore(profiles.factory, profiles.profileManager),
            DebridStreamFormatter(DebridStreamTemplateEngine()),
        )

        val result = repository("$url/addons", presentation = presentation).getStreamsFromAllAddons("movie", "tt9900002").toList().last()

        // "Paper Planets" lists its WAV and its torrent, which the local Premiumize holds.
        val (wav, torrent) = (result as NetworkResult.Success).data.single().streams
        // The WAV is not a torrent, so its name does not take the template's form.
        assertEquals("Sysalin Local\nWAV", wav.name)
        assertEquals(StreamDebridCacheState.CACHED, torrent.debridCacheStatus?.state)
        // The template "{provider}: {filename}" is filled with "premiumize" and "Paper Planets
        // (2021)".
        assertEquals("premiumize: Paper Planets (2021)", torrent.name)
    }

    private companion object {
        /** Nothing listens on port 1: every request fails. */
        const val UNREACHABLE = "http://127.0.0.1:1/c"
    }
}
