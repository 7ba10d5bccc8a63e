package com.sysalin.tv.data.mediaserver

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.data.mediaserver.jellyfin.JellyfinProvider
import com.sysalin.tv.data.mediaserver.mediabrowser.ServerClientIdentity
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.repository.MetaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class ServerMatcherTest {
    private val server = MockWebServer()

    private class MemoryPersistence : ServerPersistence {
        val values = mutableMapOf<Int, String>()
        override fun read(profileId: Int) = values[profileId]
        override fun write(profileId: Int, value: String) { values[profileId] = value }
        override fun clear() = values.clear()
    }

    private object NoMeta : MetaRepository {
        override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> = flowOf(NetworkResult.Error("none"))
        override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> =
            flowOf(NetworkResult.Error("none"))
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun movieIsMatchedByExternalIdAndAConflictingItemIsLeftOut() = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty()
                val body = when {
                    path.startsWith("/System/Info/Public") -> """{"Version":"10.9.6","ServerName":"Home","Id":"srv"}"""
                    path.startsWith("/Users/AuthenticateByName") -> """{"AccessToken":"tok","ServerId":"srv","User":{"Id":"u1","Name":"jane"}}"""
                    path.startsWith("/Users/u1/Views") -> """{"Items":[{"Id":"lib1","Name":"Movies","CollectionType":"movies"}]}"""
                    path.startsWith("/Users/u1/Items?") && "ParentId=lib1" in path -> """{"Items":[
                        {"Id":"a","Name":"Other","ProviderIds":{"Imdb":"tt0000001"}},
                        {"Id":"b","Name":"Inception","ProductionYear":2010,"ProviderIds":{"Imdb":"tt1375666","Tmdb":"27205"}},
                        {"Id":"c","Name":"Inception (fan edit)","ProviderIds":{"Imdb":"tt1375666","Tmdb":"999"}}
                    ],"TotalRecordCount":3}"""
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody(body)
            }
        }
        val repository = ServerRepository(
            MemoryPersistence(),
            listOf(JellyfinProvider(OkHttpClient(), ServerClientIdentity("TV", "1.0") { "device-1" })),
            CoroutineScope(Dispatchers.Unconfined),
        )
        repository.selectProfile(1)
        val connection = repository.connect(repository.providers.single(), server.url("/").toString(), "jane", "secret")
        val tmdbApi = Retrofit.Builder().baseUrl(server.url("/tmdb/")).build().create(TmdbApi::class.java)
        val tmdb = TmdbService(tmdbApi)
        val matcher = ServerMatcher(repository, tmdb, NoMeta, TmdbMetadataService(tmdbApi, tmdb))

        val refs = matcher.match(
            MatchRequest(ServerMediaKind.MOVIE, "tt1375666", TrackingExternalIds(imdb = "tt1375666", tmdb = 27205)),
        )

        assertEquals(listOf(ServerItemRef(connection.id, "b")), refs)
        val signIn = server.takeRequest().let { server.takeRequest() }
        assertTrue(signIn.getHeader("X-Emby-Authorization")!!.contains("DeviceId=\"device-1\""))
    }

    @Test
    fun serverIdsSurviveItemIdsWithSeparators() {
        val ref = ServerItemRef("c1", "folder:item/42")
        assertEquals(ref, ServerItemRef.parse(ref.encode()))
        assertNull(ServerItemRef.parse("srv1:c1:"))
        assertNull(ServerItemRef.parse("tt0944947"))
    }
}
