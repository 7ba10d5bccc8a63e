/*
 * Scrobbles an episode through the MDBList tracking scrobbler, with a real episode mapping service
 * over a stub addon and the local TMDB, and checks which season and episode the session gets. The
 * addon supplies the episode list in its own season split, and the mapping service turns that
 * numbering into TMDB's before the scrobble service sends START. The result is read from the sync
 * snapshot and confirmed against the local MDBList.
 */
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
    /** The addon numbers the seven episodes of "Signal Tower" in seasons of [seasonSizes] episodes. */
    private class SignalTowerAddon(seasonSizes: List<Int>) : MetaRepository {
        /**
         * Video ids take the form tmdb:990101:season:episode, with seasons counted from 1 and
         * episodes restarting at 1 in each season; for listOf(5, 2) that gives 1:1 to 1:5, then
         * 2:1 and 2:2.
         */
        private val meta = Meta(
            id = "tmdb:990101",
            type = "series",
            name = "Signal Tower",
            videos = seasonSizes.flatMapIndexed { index, size ->
                (1..size).map { Video(id = "tmdb:990101:${index + 1}:$it", title = "", season = index + 1, episode = it) }
            },
        )

        /**
         * Both lookups return the same meta, whatever type or id is asked for.
         */
        override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> = flowOf(NetworkResult.Success(meta))
        override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> =
            flowOf(NetworkResult.Success(meta))
    }

    @After
    fun tearDown() = LocalServers.stop()

    /** Scrobbles the addon's [season] and [episode] through the local TMDB and MDBList; the session MDBList holds. */
    private fun scrobbled(addon: MetaRepository, season: Int, episode: Int) = runBlocking {
        // Each call starts the servers itself, and tearDown stops them after the test.
        LocalServers.start()
        val stack = MdbListStack(MdbListSyncSnapshot(isInitialized = true))
        val tmdbApi = NetworkModule.provideTmdbApi(NetworkModule.provideTmdbRetrofit(OkHttpClient(), NetworkModule.provideMoshi()))
        val mappings = MdbListEpisodeMappingService(AddonEpisodeListService(addon), tmdbApi, TmdbService(tmdbApi))
        val scrobbler = MdbListTrackingScrobbler(stack.store, stack.sync, stack.scrobbles, mappings)
        val reference = TrackingMediaReference(
            kind = TrackingMediaKind.SHOW,
            ids = TrackingExternalIds(tmdb = 990101),
            episode = TrackingEpisodeReference(season = season, number = episode),
            catalog = TrackingCatalogReference("tmdb:990101", "tmdb:990101:$season:$episode"),
        )

        scrobbler.scrobble(TrackingScrobbleAction.START, TrackingScrobbleEvent(reference, 0.0))

        // single fails unless exactly one playback session was recorded.
        val session = stack.sync.currentSnapshot()!!.playback.single()
        assertTrue(stack.remote.playback().any { it.id == session.id && it.season == session.season && it.episode == session.episode })
        // The pair returned is the snapshot's numbering, which the remote check above proved
        // MDBList holds too.
        session.season to session.episode
    }

    @Test
    fun episodeIsScrobbledInTmdbNumbering() {
        // TMDB splits the same seven episodes into a season of four and one of three.
        assertEquals(2 to 1, scrobbled(SignalTowerAddon(listOf(7)), season = 1, episode = 5))
    }

    @Test
    fun episodeOfSeasonsOfOtherSizesIsScrobbledInTmdbNumbering() {
        // The same two seasons, of five and two: the addon's sixth episode is TMDB's S2E2.
        assertEquals(2 to 2, scrobbled(SignalTowerAddon(listOf(5, 2)), season = 2, episode = 1))
    }
}
