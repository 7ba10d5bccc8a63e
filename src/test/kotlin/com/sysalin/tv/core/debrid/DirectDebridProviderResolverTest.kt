/*
 * Runs TorboxDirectDebridResolver and RealDebridDirectDebridResolver against LocalServers through
 * NetworkModule's Retrofit setup. Both resolve one hash for season 1. Episode 2 must give a link
 * plus file name, and the absent episode 9 must fail and leave the account with no torrents. Each
 * test starts the servers itself, and tearDown stops them.
 */
package com.sysalin.tv.core.debrid

import com.squareup.moshi.Moshi
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.domain.model.StreamClientResolve
import com.sysalin.tv.stubs.server.LocalServers
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Season packs resolved through the local TorBox and Real-Debrid (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class DirectDebridProviderResolverTest {
    private val http = OkHttpClient()
    /**
     * Both resolvers take a DebridSettingsDataStore; this one sits on real profile stores in the
     * Robolectric application.
     */
    private val dataStore = run {
        val context = RuntimeEnvironment.getApplication()
        val factory = ProfileDataStoreFactory(context)
        DebridSettingsDataStore(factory, ProfileManager(ProfileDataStore(context, Moshi.Builder().build()), factory, emptySet(), context))
    }

    // The local catalogue's torrent of season 1 of "Signal Tower" (four episodes).
    private val hash = MessageDigest.getInstance("SHA-1").digest("sysalin:tt9900101:1".toByteArray()).joinToString("") { "%02x".format(it) }

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun torboxGivesTheLinkOfTheWantedEpisodeOfASeasonPack() = runBlocking {
        // Started inside the test because the returned base URL is part of the expected link.
        val url = LocalServers.start()
        val api = NetworkModule.provideTorboxApi(NetworkModule.provideTorboxRetrofit(http, NetworkModule.provideMoshi()))
        val resolver = TorboxDirectDebridResolver(dataStore, api, TorboxFileSelector())

        // The same hash is both the one to resolve and the hint's infoHash.
        val result = resolver.resolveWithKey("key", hash, StreamClientResolve(infoHash = hash), season = 1, episode = 2)

        // The link is the local media URL for episode 2, paired with the file name the server
        // lists for it.
        assertEquals(DirectDebridLinkResult.Link("$url/addons/files/media/tt9900101_1_2.wav", "Signal Tower S01E02 Call Sign.mkv"), result)
    }

    @Test
    fun realDebridDeletesATorrentThatHasNoFileToPlay() = runBlocking {
        val url = LocalServers.start()
        val api = NetworkModule.provideRealDebridApi(NetworkModule.provideRealDebridRetrofit(http, NetworkModule.provideMoshi()))
        val resolver = RealDebridDirectDebridResolver(dataStore, api, RealDebridFileSelector())
        // A key unique to this run, so the empty listing below concerns only this call's torrent.
        val key = "key-${System.nanoTime()}"

        // Episode 9 lies outside the four-episode pack, so no file matches.
        val result = resolver.resolveWithKey(key, hash, StreamClientResolve(infoHash = hash), season = 1, episode = 9)

        assertEquals(DirectDebridLinkResult.Failure("Real-Debrid: no matching file"), result)
        // The torrent it added is gone from the account again.
        val torrents = Request.Builder().url("$url/realdebrid/torrents").header("Authorization", "Bearer $key").build()
        // The listing's raw JSON body must be an empty array.
        http.newCall(torrents).execute().use { assertEquals("[]", it.body!!.string()) }
    }
}
