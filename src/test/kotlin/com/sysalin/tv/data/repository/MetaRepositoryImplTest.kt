package com.sysalin.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.network.NetworkResult
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetaRepositoryImplTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun repository() = MetaRepositoryImpl(
        context = ApplicationProvider.getApplicationContext(),
        api = localApi(server),
        addonRepository = FakeAddonRepository(
            listOf(
                testAddon("a", server.url("/a").toString(), "meta"),
                testAddon("b", server.url("/b").toString(), "meta"),
            ),
        ),
        serverCatalog = untouched(),
    )

    private fun meta(id: String, name: String) = json("""{"meta":{"id":"$id","type":"series","name":"$name"}}""")

    @Test
    fun primaryLookupAsksOnlyTheFirstAddonAndCachesIt() = runBlocking {
        server.routes("/a/meta/series/tt1.json" to meta("tt1", "From A"), "/b/" to meta("tt1", "From B"))
        val repository = repository()

        val first = repository.getMetaFromPrimaryAddon("series", "tt1").toList()
        val again = repository.getMetaFromPrimaryAddon("series", "tt1").toList()

        assertEquals(NetworkResult.Loading, first.first())
        assertEquals("From A", (first.last() as NetworkResult.Success).data.name)
        assertEquals(listOf("From A"), again.map { (it as NetworkResult.Success).data.name })
        assertEquals(1, server.requestCount)
    }

    @Test
    fun allAddonsLookupGoesOnPastMissesAndStopsAtTheSourceAddon() = runBlocking {
        server.routes("/b/meta/series/tt2.json" to meta("tt2", "From B"))
        val repository = repository()

        val found = repository.getMetaFromAllAddons("series", "tt2").toList().last()
        assertEquals("From B", (found as NetworkResult.Success).data.name)
        assertEquals(listOf("/a/meta/series/tt2.json", "/b/meta/series/tt2.json"), List(2) { server.takeRequest().path })

        // Every addon answers 404: "not found" (-9998) rather than a failed request.
        val missing = repository.getMetaFromAllAddons("series", "tt9").toList().last() as NetworkResult.Error
        assertEquals(NetworkResult.META_NOT_FOUND_CODE, missing.code)

        // The item came from addon a, the first candidate: its catalog meta is enough, nothing is asked.
        val requests = server.requestCount
        val sourceSufficient = repository.getMetaFromAllAddons("series", "tt3", server.url("/a").toString()).toList().last()
        assertEquals(NetworkResult.SOURCE_SUFFICIENT_CODE, (sourceSufficient as NetworkResult.Error).code)
        assertEquals(requests, server.requestCount)
    }
}
