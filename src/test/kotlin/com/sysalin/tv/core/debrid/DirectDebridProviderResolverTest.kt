package com.sysalin.tv.core.debrid

import androidx.test.core.app.ApplicationProvider
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.data.remote.api.RealDebridApi
import com.sysalin.tv.data.remote.api.TorboxApi
import com.sysalin.tv.domain.model.StreamClientResolve
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@RunWith(RobolectricTestRunner::class)
class DirectDebridProviderResolverTest {
    private val server = MockWebServer().apply { start() }
    private val retrofit = Retrofit.Builder()
        .baseUrl(server.url("/"))
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .build()
    private val dataStore = run {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val factory = ProfileDataStoreFactory(context)
        DebridSettingsDataStore(
            factory,
            ProfileManager(ProfileDataStore(context, Moshi.Builder().build()), factory, emptySet(), context),
        )
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun torboxGivesTheLinkOfTheWantedEpisodeOfASeasonPack() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"success":true,"data":{"torrent_id":42}}"""))
        server.enqueue(
            MockResponse().setBody(
                """{"success":true,"data":{"id":42,"files":[
                  {"id":0,"name":"Pack/Show.S02E01.mkv","size":900},
                  {"id":1,"name":"Pack/Show.S02E02.mkv","size":1000},
                  {"id":2,"name":"Pack/Show.S02E02.nfo","size":5000}]}}""",
            ),
        )
        server.enqueue(MockResponse().setBody("""{"success":true,"data":"https://cdn.torbox/e2.mkv"}"""))
        val resolver = TorboxDirectDebridResolver(dataStore, retrofit.create(TorboxApi::class.java), TorboxFileSelector())

        val result = resolver.resolveWithKey("key", "abcdef", StreamClientResolve(infoHash = "abcdef"), season = 2, episode = 2)

        assertEquals(DirectDebridLinkResult.Link("https://cdn.torbox/e2.mkv", "Show.S02E02.mkv"), result)
        val create = server.takeRequest()
        assertEquals("Bearer key", create.getHeader("Authorization"))
        assertTrue(create.body.readUtf8().contains("magnet:?xt=urn:btih:abcdef"))
        assertEquals("/torrents/mylist?id=42&bypass_cache=true", server.takeRequest().path)
        assertEquals(
            "/torrents/requestdl?token=key&torrent_id=42&file_id=1&zip_link=false",
            server.takeRequest().path,
        )
    }

    @Test
    fun realDebridDeletesATorrentThatIsNotCached() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"id":"RD1"}"""))
        server.enqueue(MockResponse().setBody("""{"id":"RD1","status":"waiting_files_selection","files":[{"id":1,"path":"/Movie.mkv","bytes":10}]}"""))
        server.enqueue(MockResponse().setResponseCode(204))
        server.enqueue(MockResponse().setBody("""{"id":"RD1","status":"downloading","links":[]}"""))
        server.enqueue(MockResponse().setResponseCode(204))
        val resolver = RealDebridDirectDebridResolver(dataStore, retrofit.create(RealDebridApi::class.java), RealDebridFileSelector())

        val result = resolver.resolveWithKey("key", "abcdef", StreamClientResolve(), season = null, episode = null)

        assertEquals(DirectDebridLinkResult.Failure("Real-Debrid: torrent not cached"), result)
        val requests = List(5) { server.takeRequest() }
        assertEquals("files=1", requests[2].body.readUtf8())
        assertEquals("DELETE /torrents/delete/RD1", "${requests[4].method} ${requests[4].path}")
    }
}
