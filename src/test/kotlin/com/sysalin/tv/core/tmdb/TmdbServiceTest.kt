package com.sysalin.tv.core.tmdb

import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** IMDb to TMDB ids through the local TMDB (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class TmdbServiceTest {
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun idsResolveByTypeOnceAndFailuresGiveNull() = runBlocking {
        LocalServers.start()
        val service = TmdbService(NetworkModule.provideTmdbApi(NetworkModule.provideTmdbRetrofit(OkHttpClient(), NetworkModule.provideMoshi())))

        // A movie lookup falls back to the TV result ("Signal Tower" is a series), and the other way round.
        assertEquals("990101", service.ensureTmdbId("tt9900101:1:2", "movie"))
        assertEquals(990002, service.imdbToTmdb("tt9900002", "series"))
        // TMDB knows no such title.
        assertNull(service.imdbToTmdb("tt0000001", "movie"))

        // With TMDB gone, the ids found are remembered, each for its own type; a failed lookup gives null.
        LocalServers.stop()
        assertEquals(990101, service.imdbToTmdb("tt9900101", "movie"))
        assertNull(service.imdbToTmdb("tt9900101", "series"))
        assertEquals("77", service.ensureTmdbId("tmdb:77:1:3", "series"))
        assertNull(service.ensureTmdbId("kitsu:5", "series"))
    }
}
