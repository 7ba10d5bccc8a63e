package com.sysalin.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.debrid.LocalDebridAvailabilityService
import com.sysalin.tv.core.debrid.LocalDebridService
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.mediaserver.ServerPersistence
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.data.mediaserver.ServerStreams
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamRepositoryImplTest {
    private val server = MockWebServer()
    private val profiles = LocalStoreTestProfiles()

    @After
    fun tearDown() = server.shutdown()

    private fun repository(vararg addonPaths: String): StreamRepositoryImpl {
        val debrid = DebridSettingsDataStore(profiles.factory, profiles.profileManager)
        val noServers = object : ServerPersistence {
            override fun read(profileId: Int): String? = null
            override fun write(profileId: Int, value: String) = Unit
            override fun clear() = Unit
        }
        return StreamRepositoryImpl(
            context = ApplicationProvider.getApplicationContext(),
            api = localApi(server),
            addonRepository = FakeAddonRepository(addonPaths.map { testAddon(it, server.url("/$it").toString(), "stream") }),
            pluginManager = PluginManager(),
            profileManager = profiles.profileManager,
            debridSettingsDataStore = debrid,
            tmdbService = TmdbService(localApi(server, "/tmdb/")),
            debridStreamPresentation = untouched(),
            localDebridAvailabilityService = LocalDebridAvailabilityService(
                debrid,
                LocalDebridService(debrid, localApi(server, "/torbox/"), localApi(server, "/premiumize/")),
            ),
            serverStreams = ServerStreams(ServerRepository(noServers, emptyList(), CoroutineScope(Dispatchers.IO)), untouched()),
        )
    }

    @Test
    fun streamsOfTwoAddonsAreListedInTheOrderTheyAnswer() = runBlocking {
        server.routes(
            "/a/stream/movie/tt1.json" to json("""{"streams":[{"url":"http://a/1"},{"url":"http://a/2"}]}""")
                .setBodyDelay(400, TimeUnit.MILLISECONDS),
            "/b/stream/movie/tt1.json" to json("""{"streams":[{"url":"http://b/1","name":"B 1080p"}]}"""),
            "/c/stream/movie/tt1.json" to MockResponse().setResponseCode(500),
        )

        val emissions = repository("a", "b", "c").getStreamsFromAllAddons("movie", "tt1").toList()

        assertEquals(NetworkResult.Loading, emissions.first())
        val groups = emissions.drop(1).map { result -> (result as NetworkResult.Success).data }
        assertEquals(listOf(listOf("B"), listOf("B", "A")), groups.map { list -> list.map { it.addonName } })
        assertEquals(listOf("A", "A"), groups.last()[1].streams.map { it.addonName })
    }

    @Test
    fun failedAddonsEndInAnErrorAndAddonsWithNothingInAnEmptyList() = runBlocking {
        server.routes(
            "/a/stream/movie/tt2.json" to MockResponse().setResponseCode(500),
            "/b/stream/movie/tt2.json" to json("""{"streams":[]}"""),
        )
        val repository = repository("a", "b")

        val failed = repository.getStreamsFromAllAddons("movie", "tt2").toList().last()
        assertTrue(failed is NetworkResult.Error && "A: " in failed.message)

        val empty = repository.getStreamsFromAllAddons("movie", "tt3").toList().last()
        assertEquals(NetworkResult.Success(emptyList<Any>()), empty)
    }
}
