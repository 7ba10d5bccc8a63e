/*
 * Exercises the Retrofit AddonApi against the local Stremio addon and feeds hand-written JSON
 * through the same Moshi adapters, checking how DTOs become domain models. It covers meta with
 * episode lists, manifests with string and object resources, catalogs with extra filters, and how
 * addon urls are built. The servers start in a field initializer, so they come up as each test
 * instance is created and go down in tearDown.
 */
package com.sysalin.tv.data.remote.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sysalin.tv.data.mapper.toDomain
import com.sysalin.tv.data.remote.dto.AddonManifestDto
import com.sysalin.tv.data.remote.dto.CatalogResponseDto
import com.sysalin.tv.data.remote.dto.MetaResponseDto
import com.sysalin.tv.domain.model.PosterShape
import com.sysalin.tv.domain.model.skipStep
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * AddonApi against the local Stremio addon (LocalServers); the other shapes addons send are read
 * by the same converter.
 */
class AddonApiTest {
    /**
     * start returns the base url that the Retrofit base url below is built from.
     */
    private val url = LocalServers.start()
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val api = Retrofit.Builder()
        .baseUrl("$url/addons/")
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(AddonApi::class.java)

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun metaWithEpisodesBecomesDomainMeta() = runBlocking {
        val local = api.getMeta(addonResourceUrl(LocalServers.addonManifestUrl, "meta", "series", "tt9900101"))
            .body()!!.meta!!.toDomain("Episode")
        assertEquals("Signal Tower", local.name)
        assertEquals(8.1, local.imdbRating!!, 0.0)
        assertEquals(listOf("Science Fiction", "Drama"), local.genres)
        assertEquals("tt9900101", local.imdbId)
        assertEquals(listOf(1 to 1, 1 to 2, 1 to 3, 1 to 4, 2 to 1, 2 to 2, 2 to 3), local.videos.map { it.season to it.episode })
        assertTrue(local.videos.first().hasAired)

        val meta = moshi.adapter(MetaResponseDto::class.java).fromJson(
            """
            {"meta":{"id":"tt0903747","type":"series","name":"Breaking Bad","genre":["Drama"],"posterShape":"landscape",
             "app_extras":{"cast":[{"name":"Bryan Cranston","character":"Walter"}]},
             "videos":[
               {"id":"tt0903747:2:1","title":"Seven Thirty-Seven","season":2,"episode":1},
               {"id":"tt0903747:1:2","season":"1","number":2,"streams":[{"infoHash":"ABC","fileIdx":1}]},
               {"id":"tt0903747:1:1","name":"Pilot","season":1,"episode":1},
               {"title":"no id, dropped","season":1,"episode":3}
             ]}}
            """,
        )!!.meta!!.toDomain("Episode")
        assertEquals(listOf("Drama"), meta.genres)
        assertEquals(PosterShape.LANDSCAPE, meta.posterShape)
        assertEquals("Walter", meta.castMembers.single().character)
        // Ordered by season then episode; a missing title falls back to the name, then the label.
        assertEquals(listOf("tt0903747:1:1", "tt0903747:1:2", "tt0903747:2:1"), meta.videos.map { it.id })
        // Pilot comes from name, and the video with neither title nor name gets the label plus its
        // number.
        assertEquals(listOf("Pilot", "Episode 2", "Seven Thirty-Seven"), meta.videos.map { it.title })
        // This video arrived with season as the string "1" and number in place of episode, and
        // still reads as S1E2.
        assertEquals(1 to 2, meta.videos[1].season to meta.videos[1].episode)
        // The infoHash ABC is read back lowercased.
        assertEquals("abc", meta.videos[1].streams.single().effectiveInfoHash)
    }

    @Test
    fun manifestAndCatalogWithExtras() = runBlocking {
        val addon = api.getManifest(LocalServers.addonManifestUrl).body()!!.toDomain(LocalServers.addonManifestUrl)
        assertEquals(listOf("catalog", "meta", "stream", "subtitles"), addon.resources.map { it.name })
        assertEquals(listOf("local-movie", "local-series"), addon.catalogs.map { it.id })
        assertTrue(addon.catalogs[0].skipStep())
        assertFalse(addon.catalogs[0].isSearchOnlyCatalog())

        // Extras go into the last path segment as key=value pairs, here a genre containing a
        // space.
        val page = api.getCatalog(addonResourceUrl(addon.baseUrl, "catalog", "movie", "local-movie", mapOf("genre" to "Science Fiction")))
            .body()!!
        assertEquals(listOf("tt9900005"), page.metas!!.mapNotNull { it.toDomain("movie") }.map { it.id })
        assertEquals("movie", page.metas!!.first().toDomain("movie")!!.apiType)

        // An addon's settings in its path stay as given; extra values are encoded with %20.
        val base = "http://127.0.0.1:1/cfg=a%20b/manifest.json"
        // A url already ending in manifest.json comes back unchanged, with %20 kept as is rather
        // than encoded again.
        assertEquals(base, addonManifestUrl(base))
        assertEquals(
            "http://127.0.0.1:1/cfg=a%20b/catalog/movie/top/genre=Sci%20Fi&skip=20.json",
            addonResourceUrl(base, "catalog", "movie", "top", mapOf("genre" to "Sci Fi", "skip" to "20")),
        )
        val other = moshi.adapter(AddonManifestDto::class.java).fromJson(
            """
            {"id":"org.test","name":"Test","version":"1.0.0","types":["movie"],"idPrefixes":["tt"],
             "resources":["catalog",{"name":"stream","types":["movie"],"idPrefixes":["tt"]}],
             "catalogs":[{"type":"movie","id":"top"},{"type":"movie","id":"find","extraSupported":["search"],"extraRequired":["search"]},{"type":"movie"}]}
            """,
        )!!.toDomain(base)
        // A resource given as a plain string has null types, while the object form keeps its own
        // types list.
        assertNull(other.resources[0].types)
        assertEquals(listOf("movie"), other.resources[1].types)
        // A catalog without an id is dropped; the legacy extra form gives a required search.
        assertEquals(listOf("top", "find"), other.catalogs.map { it.id })
        // find lists search in both extraSupported and extraRequired, which makes it search-only.
        assertTrue(other.catalogs[1].isSearchOnlyCatalog())
        val metas = moshi.adapter(CatalogResponseDto::class.java).fromJson("""{"metas":[{"id":"tt1","name":"One"},{"name":"no id"}]}""")!!.metas!!
        // A meta without an id maps to null and is dropped.
        assertEquals(listOf("tt1"), metas.mapNotNull { it.toDomain("movie") }.map { it.id })
    }
}
