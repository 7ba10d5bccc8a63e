package com.sysalin.tv.data.remote.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sysalin.tv.data.mapper.toDomain
import com.sysalin.tv.domain.model.PosterShape
import com.sysalin.tv.domain.model.skipStep
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class AddonApiTest {
    private lateinit var server: MockWebServer
    private lateinit var api: AddonApi

    @Before
    fun setUp() {
        server = MockWebServer().apply { start() }
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        api = Retrofit.Builder()
            .baseUrl(server.url("/"))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(AddonApi::class.java)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun metaWithEpisodesBecomesDomainMeta() = runBlocking {
        server.enqueue(
            MockResponse().setBody(
                """
                {"meta":{"id":"tt0903747","type":"series","name":"Breaking Bad","imdbRating":9.5,
                 "genre":["Drama"],"posterShape":"landscape","app_extras":{"cast":[{"name":"Bryan Cranston","character":"Walter"}]},
                 "videos":[
                   {"id":"tt0903747:2:1","title":"Seven Thirty-Seven","season":2,"episode":1,"released":"2009-03-08T00:00:00.000Z"},
                   {"id":"tt0903747:1:2","season":"1","number":2,"streams":[{"infoHash":"ABC","fileIdx":1}]},
                   {"id":"tt0903747:1:1","name":"Pilot","season":1,"episode":1},
                   {"title":"no id, dropped","season":1,"episode":3}
                 ]}}
                """.trimIndent()
            )
        )
        val base = server.url("/stremio/v1/manifest.json").toString()

        val response = api.getMeta(addonResourceUrl(base, "meta", "series", "tt0903747"))

        assertEquals("/stremio/v1/meta/series/tt0903747.json", server.takeRequest().path)
        val meta = response.body()!!.meta!!.toDomain("Episode")
        assertEquals("Breaking Bad", meta.name)
        assertEquals(9.5, meta.imdbRating!!, 0.0)
        assertEquals(listOf("Drama"), meta.genres)
        assertEquals(PosterShape.LANDSCAPE, meta.posterShape)
        assertEquals("tt0903747", meta.imdbId)
        assertEquals("Walter", meta.castMembers.single().character)
        // Ordered by season then episode; a missing title falls back to the name, then the label.
        assertEquals(listOf("tt0903747:1:1", "tt0903747:1:2", "tt0903747:2:1"), meta.videos.map { it.id })
        assertEquals(listOf("Pilot", "Episode 2", "Seven Thirty-Seven"), meta.videos.map { it.title })
        assertEquals(1 to 2, meta.videos[1].season to meta.videos[1].episode)
        assertEquals("abc", meta.videos[1].streams.single().effectiveInfoHash)
        assertTrue(meta.videos[2].hasAired)
    }

    @Test
    fun manifestAndCatalogWithExtras() = runBlocking {
        server.enqueue(
            MockResponse().setBody(
                """
                {"id":"org.test","name":"Test","version":"1.0.0","types":["movie"],"idPrefixes":["tt"],
                 "resources":["catalog",{"name":"stream","types":["movie"],"idPrefixes":["tt"]}],
                 "catalogs":[
                   {"type":"movie","id":"top","name":"Top","extra":[{"name":"genre","options":["Action"]},{"name":"skip"}]},
                   {"type":"movie","id":"find","extraSupported":["search"],"extraRequired":["search"]},
                   {"type":"movie"}
                 ]}
                """.trimIndent()
            )
        )
        server.enqueue(MockResponse().setBody("""{"metas":[{"id":"tt1","name":"One"},{"name":"no id"}]}"""))
        val base = server.url("/cfg=a%20b/manifest.json").toString()

        val addon = api.getManifest(addonManifestUrl(base)).body()!!.toDomain(base)

        assertEquals("/cfg=a%20b/manifest.json", server.takeRequest().path)
        assertEquals(listOf("catalog", "stream"), addon.resources.map { it.name })
        assertNull(addon.resources[0].types)
        assertEquals(listOf("movie"), addon.resources[1].types)
        // A catalog without an id is dropped; the legacy extra form gives a required search.
        assertEquals(listOf("top", "find"), addon.catalogs.map { it.id })
        assertTrue(addon.catalogs[0].skipStep())
        assertFalse(addon.catalogs[0].isSearchOnlyCatalog())
        assertTrue(addon.catalogs[1].isSearchOnlyCatalog())

        val page = api.getCatalog(
            addonResourceUrl(addon.baseUrl, "catalog", "movie", "top", mapOf("genre" to "Sci Fi", "skip" to "20"))
        ).body()!!

        assertEquals("/cfg=a%20b/catalog/movie/top/genre=Sci%20Fi&skip=20.json", server.takeRequest().path)
        assertEquals(listOf("tt1"), page.metas!!.mapNotNull { it.toDomain("movie") }.map { it.id })
        assertEquals("movie", page.metas!!.first().toDomain("movie")!!.apiType)
    }
}
