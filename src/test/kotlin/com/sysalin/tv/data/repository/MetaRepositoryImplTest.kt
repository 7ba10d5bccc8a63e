package com.sysalin.tv.data.repository

import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Meta lookups over two installed addons on the local replacements (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class MetaRepositoryImplTest {
    private val url = LocalServers.start()

    @After
    fun tearDown() = LocalServers.stop()

    /** Addons A and B at [paths] under [url]: "addons" is the local addon, "none" answers 404 to all. */
    private fun repository(vararg paths: String) = MetaRepositoryImpl(
        context = ApplicationProvider.getApplicationContext(),
        api = localApi("addons"),
        addonRepository = FakeAddonRepository(paths.mapIndexed { i, path -> testAddon("ab"[i].toString(), "$url/$path", "meta") }),
        serverCatalog = untouched(),
    )

    @Test
    fun primaryLookupAsksOnlyTheFirstAddonAndCachesIt() = runBlocking {
        // B has the title, but only the first addon is asked.
        val missed = repository("none", "addons").getMetaFromPrimaryAddon("series", "tt9900101").toList().last()
        assertTrue(missed is NetworkResult.Error)

        val repository = repository("addons", "none")
        val first = repository.getMetaFromPrimaryAddon("series", "tt9900101").toList()
        LocalServers.stop()
        val again = repository.getMetaFromPrimaryAddon("series", "tt9900101").toList()

        assertEquals(NetworkResult.Loading, first.first())
        assertEquals("Signal Tower", (first.last() as NetworkResult.Success).data.name)
        // With the servers gone the cached meta is still served, without a Loading.
        assertEquals(listOf("Signal Tower"), again.map { (it as NetworkResult.Success).data.name })
    }

    @Test
    fun allAddonsLookupGoesOnPastMissesAndStopsAtTheSourceAddon() = runBlocking {
        val repository = repository("none", "addons")

        val found = repository.getMetaFromAllAddons("series", "tt9900101").toList().last()
        assertEquals("Signal Tower", (found as NetworkResult.Success).data.name)

        // A answers 404 and B has no meta: "not found" (-9998) rather than a failed request.
        val missing = repository.getMetaFromAllAddons("series", "tt9900999").toList().last() as NetworkResult.Error
        assertEquals(NetworkResult.META_NOT_FOUND_CODE, missing.code)

        // The item came from addon A, the first candidate: its catalog meta is enough, B is not asked.
        val sourceSufficient = repository.getMetaFromAllAddons("series", "tt9900102", "$url/none").toList().last()
        assertEquals(NetworkResult.SOURCE_SUFFICIENT_CODE, (sourceSufficient as NetworkResult.Error).code)
    }
}
