package com.sysalin.tv.core.tmdb

import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * TMDB id lookups and a show's name through the app's own client, pointed at the local TMDB
 * (LocalServers) by the service-URL setting.
 */
@RunWith(RobolectricTestRunner::class)
class TmdbLocalServerTest {
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun addonIdsLeadToTmdbTitlesAndAShowsName() = runBlocking {
        LocalServers.start()
        val api = NetworkModule.provideTmdbApi(NetworkModule.provideTmdbRetrofit(OkHttpClient(), NetworkModule.provideMoshi()))
        val ids = TmdbService(api)
        val metadata = TmdbMetadataService(api, ids)

        val tmdbId = ids.ensureTmdbId("tt9900101:1:2", "series")!!.toInt()
        assertEquals("Signal Tower", metadata.seriesName(tmdbId, "en-US"))
        assertEquals(990005, ids.imdbToTmdb("tt9900005", "movie"))
    }
}
