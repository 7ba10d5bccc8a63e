/*
 * Tests matching catalogue titles to items on the local Jellyfin through ServerRepository, and the
 * text form of server item references. The repository gets in-memory persistence, the Jellyfin
 * provider and an Unconfined scope, and selectProfile comes before connect. ServerMatcher combines
 * the repository with the local TMDB and a meta source that always fails, so a match can rest only
 * on ids and TMDB lookups.
 */
package com.sysalin.tv.data.mediaserver

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.data.mediaserver.jellyfin.JellyfinProvider
import com.sysalin.tv.data.repository.FakeAddonRepository
import com.sysalin.tv.data.mediaserver.mediabrowser.ServerClientIdentity
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Matching titles to the items of the local Jellyfin, with the local TMDB (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class ServerMatcherTest {
    /**
     * Keeps each profile's stored value in a map; clear empties every profile at once.
     */
    private class MemoryPersistence : ServerPersistence {
        val values = mutableMapOf<Int, String>()
        override fun read(profileId: Int) = values[profileId]
        override fun write(profileId: Int, value: String) { values[profileId] = value }
        override fun clear() = values.clear()
    }

    /**
     * Every lookup returns a NetworkResult.Error, so no title name comes from addons.
     */
    private object NoMeta : MetaRepository {
        override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> = flowOf(NetworkResult.Error("none"))
        override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> =
            flowOf(NetworkResult.Error("none"))
    }

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun movieIsMatchedByExternalIdAndAConflictingItemIsLeftOut() = runBlocking {
        val url = LocalServers.start()
        val repository = ServerRepository(
            MemoryPersistence(),
            listOf(JellyfinProvider(OkHttpClient(), ServerClientIdentity("TV", "1.0") { "device-1" })),
            CoroutineScope(Dispatchers.Unconfined),
        )
        repository.selectProfile(1)
        val connection = repository.connect(repository.providers.single(), "$url/jellyfin", "viewer", "sysalin-viewer")
        val tmdbApi = NetworkModule.provideTmdbApi(NetworkModule.provideTmdbRetrofit(OkHttpClient(), NetworkModule.provideMoshi()))
        val tmdb = TmdbService(tmdbApi)
        val matcher = ServerMatcher(repository, tmdb, NoMeta, TmdbMetadataService(tmdbApi, tmdb))

        // Known by its IMDb id only: TMDB gives the other id the library is indexed under.
        val refs = matcher.match(MatchRequest(ServerMediaKind.MOVIE, "tt9900001", TrackingExternalIds(imdb = "tt9900001")))
        assertEquals(listOf(ServerItemRef(connection.id, "tt9900001")), refs)
        // Each item sharing one id conflicts on the other, and no name is known to look up.
        val conflicting = TrackingExternalIds(imdb = "tt9900001", tmdb = 990002)
        // A conflict yields an empty list, not an error.
        assertEquals(emptyList<ServerItemRef>(), matcher.match(MatchRequest(ServerMediaKind.MOVIE, "tt9900001", conflicting)))
    }

    @Test
    fun anEpisodeMarkedOnAServerSeriesIsThatEpisodeOnTheServer() = runBlocking {
        val url = LocalServers.start()
        val provider = JellyfinProvider(OkHttpClient(), ServerClientIdentity("TV", "1.0") { "device-1" })
        val repository = ServerRepository(MemoryPersistence(), listOf(provider), CoroutineScope(Dispatchers.Unconfined))
        repository.selectProfile(1)
        val connection = repository.connect(provider, "$url/jellyfin", "viewer", "sysalin-viewer")
        val tmdbApi = NetworkModule.provideTmdbApi(NetworkModule.provideTmdbRetrofit(OkHttpClient(), NetworkModule.provideMoshi()))
        val tmdb = TmdbService(tmdbApi)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // ServerWatched is built on the same repository, with a matcher and a catalog over it, so
        // its marks go to the connected server.
        val watched = ServerWatched(
            context, repository, ServerMatcher(repository, tmdb, NoMeta, TmdbMetadataService(tmdbApi, tmdb)),
            ServerCatalog(context, repository, FakeAddonRepository(emptyList())),
        )
        // call hands the lambda the connection's provider and session; !! makes the test fail if
        // it yields null.
        val show = repository.call(connection.id) { p, session -> p.search(session, "signal", 10) }!!.single()

        // The encoded server reference names the series, and season 2, episode 1 pick the episode
        // to mark.
        watched.setWatched(ServerItemRef(connection.id, show.itemId).encode(), "series", 2, 1, watched = true)

        val episode = repository.call(connection.id) { p, session -> p.findEpisode(session, show.itemId, 2, 1) }!!
        // Filtering the user states to played ones must leave exactly the episode found by its
        // numbers.
        val played = repository.call(connection.id) { p, session -> p.userStates(session, connection.id, 10) }!!.filter { it.played }
        assertEquals(listOf(episode.itemId), played.map { it.itemId })
    }

    @Test
    fun serverIdsSurviveItemIdsWithSeparators() {
        val ref = ServerItemRef("c1", "folder:item/42")
        // Encoding then parsing gives back the same ref even though the item id contains ':' and
        // '/'.
        assertEquals(ref, ServerItemRef.parse(ref.encode()))
        // A reference with an empty item id, and a plain IMDb id with no prefix, both parse to
        // null.
        assertNull(ServerItemRef.parse("srv1:c1:"))
        assertNull(ServerItemRef.parse("tt0944947"))
    }
}
