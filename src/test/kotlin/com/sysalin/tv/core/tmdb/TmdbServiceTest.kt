package com.sysalin.tv.core.tmdb

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sysalin.tv.data.remote.api.TmdbApi
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@RunWith(RobolectricTestRunner::class)
class TmdbServiceTest {
    private val server = MockWebServer().apply { start() }
    private val service = TmdbService(
        Retrofit.Builder()
            .baseUrl(server.url("/3/"))
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(TmdbApi::class.java),
    )

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun idsResolveByTypeOnceAndFailuresGiveNull() = runBlocking {
        val both = """{"movie_results":[{"id":11}],"tv_results":[{"id":22}]}"""
        server.enqueue(MockResponse().setBody(both))
        server.enqueue(MockResponse().setBody(both))
        server.enqueue(MockResponse().setBody("""{"movie_results":[],"tv_results":[{"id":33}]}"""))
        server.enqueue(MockResponse().setResponseCode(500))

        assertEquals("22", service.ensureTmdbId("tt100:1:2", "series"))
        assertEquals("/3/find/tt100?api_key=YOUR_TMDB_API_KEY&external_source=imdb_id", server.takeRequest().path)
        assertEquals(11, service.imdbToTmdb("tt100", "movie"))
        // Remembered: no request.
        assertEquals("22", service.ensureTmdbId("tt100", "series"))
        // A movie lookup falls back to the TV result.
        assertEquals(33, service.imdbToTmdb("tt200", "movie"))
        assertNull(service.imdbToTmdb("tt300", "series"))
        assertEquals(4, server.requestCount)

        assertEquals("77", service.ensureTmdbId("tmdb:77:1:3", "series"))
        assertNull(service.ensureTmdbId("kitsu:5", "series"))
        assertEquals(4, server.requestCount)
    }
}
