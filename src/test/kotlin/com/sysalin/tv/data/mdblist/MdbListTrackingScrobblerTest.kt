package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.tracking.TrackingCatalogReference
import com.sysalin.tv.core.tracking.TrackingEpisodeReference
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import com.sysalin.tv.data.repository.AddonEpisodeListService
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A scrobble through the local TMDB and MDBList (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class MdbListTrackingScrobblerTest {
    /** The addon numbers the seven episodes of "Signal Tower" as one season. */
    private object OneSeasonAddon : MetaRepository {
        private val meta = Meta(
            id = "tmdb:990101",
            type = "series",
            name = "Signal Tower",
            videos = (1..7).map { Video(id = "tmdb:990101:1:$it", title = "", season = 1, episode = it) },
        )

        override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> = flowOf(NetworkResult.Success(meta))
        override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> =
            flowOf(NetworkResult.Success(meta))
    }

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun episodeIsScrobbledInTmdbNumbering() = runBlocking {
        // TMDB splits the same seven episodes into a season of four and one of three.
        LocalServers.start()
        val stack = MdbListStack(MdbListSyncSnapshot(isInitialized = true))
        val tmdbApi = NetworkModule.provideTmdbApi(NetworkModule.provideTmdbRetrofit(OkHttpClient(), NetworkModule.provideMoshi()))
        val mappings = MdbListEpisodeMappingService(AddonEpisodeListService(OneSeasonAddon), tmdbApi, TmdbService(tmdbApi))
        val scrobbler = MdbListTrackingScrobbler(stack.store, stack.sync, stack.scrobbles, mappings)
        val fifthEpisode = TrackingMediaReference(
            kind = TrackingMediaKind.SHOW,
            ids = TrackingExternalIds(tmdb = 990101),
            episode = TrackingEpisodeReference(season = 1, number = 5),
            catalog = TrackingCatalogReference("tmdb:990101", "tmdb:990101:1:5"),
        )

        scrobbler.scrobble(TrackingScrobbleAction.START, TrackingScrobbleEvent(fifthEpisode, 0.0))

        val session = stack.sync.currentSnapshot()!!.playback.single()
        assertEquals(2 to 1, session.season to session.episode)
        assertTrue(stack.remote.playback().any { it.id == session.id && it.season == 2 && it.episode == 1 })
    }
}
