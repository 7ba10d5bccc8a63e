package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.tracking.TrackingCatalogReference
import com.sysalin.tv.core.tracking.TrackingEpisodeReference
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.repository.AddonEpisodeListService
import com.sysalin.tv.data.repository.json
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.data.repository.routes
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.domain.repository.MetaRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MdbListTrackingScrobblerTest {
    private val server = MockWebServer()

    /** The addon numbers the show's four episodes as one season. */
    private object OneSeasonAddon : MetaRepository {
        private val meta = Meta(
            id = "tmdb:1399",
            type = "series",
            name = "Show",
            videos = (1..4).map { Video(id = "tmdb:1399:1:$it", title = "", season = 1, episode = it) },
        )

        override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> = flowOf(NetworkResult.Success(meta))
        override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> =
            flowOf(NetworkResult.Success(meta))
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun episodeIsScrobbledInTmdbNumbering() = runBlocking {
        // TMDB splits the same four episodes into two seasons of two.
        server.routes(
            "/tmdb/tv/1399/season/1" to json("""{"episodes":[{"episode_number":1,"name":"A"},{"episode_number":2,"name":"B"}]}"""),
            "/tmdb/tv/1399/season/2" to json("""{"episodes":[{"episode_number":1,"name":"C"},{"episode_number":2,"name":"D"}]}"""),
            "/tmdb/tv/1399" to json("""{"seasons":[{"season_number":1,"episode_count":2},{"season_number":2,"episode_count":2}]}"""),
            "/scrobble/start" to json("""{"action":"start","progress":0.0,"id":3}"""),
        )
        val stack = MdbListStack(server, MdbListSyncSnapshot(isInitialized = true))
        val tmdbApi = localApi<TmdbApi>(server, "/tmdb/")
        val mappings = MdbListEpisodeMappingService(AddonEpisodeListService(OneSeasonAddon), tmdbApi, TmdbService(tmdbApi))
        val scrobbler = MdbListTrackingScrobbler(stack.store, stack.sync, stack.scrobbles, mappings)
        val thirdEpisode = TrackingMediaReference(
            kind = TrackingMediaKind.SHOW,
            ids = TrackingExternalIds(tmdb = 1399),
            episode = TrackingEpisodeReference(season = 1, number = 3),
            catalog = TrackingCatalogReference("tmdb:1399", "tmdb:1399:1:3"),
        )

        scrobbler.scrobble(TrackingScrobbleAction.START, TrackingScrobbleEvent(thirdEpisode, 0.0))

        val scrobble = List(server.requestCount) { server.takeRequest() }.single { it.path == "/scrobble/start" }
        val episode = Json.parseToJsonElement(scrobble.body.readUtf8()).jsonObject["episode"]!!.jsonObject
        assertEquals("2" to "1", episode["season"]!!.jsonPrimitive.content to episode["number"]!!.jsonPrimitive.content)
        assertEquals(listOf(2 to 1), stack.sync.currentSnapshot()!!.playback.map { it.season to it.episode })
    }
}
