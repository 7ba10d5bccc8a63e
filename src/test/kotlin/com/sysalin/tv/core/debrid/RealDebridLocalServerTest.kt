/*
 * Resolves episode 2 of one hash through RealDebridDirectDebridResolver and the local server, then
 * fetches the returned URL to check that it serves media. The server starts inside the test
 * because its base URL is part of the expected link, and it is stopped after the test.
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

/** A season pack resolved to one episode's link through the local Real-Debrid (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class RealDebridLocalServerTest {
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun theWantedEpisodeOfACachedSeasonPackPlaysFromItsLink() = runBlocking {
        val url = LocalServers.start()
        val http = OkHttpClient()
        val context = RuntimeEnvironment.getApplication()
        val factory = ProfileDataStoreFactory(context)
        // Settings sit on the Robolectric application's profile stores; the API key for the call
        // goes straight into resolveWithKey.
        val settings = DebridSettingsDataStore(factory, ProfileManager(ProfileDataStore(context, Moshi.Builder().build()), factory, emptySet(), context))
        val api = NetworkModule.provideRealDebridApi(NetworkModule.provideRealDebridRetrofit(http, NetworkModule.provideMoshi()))
        val resolver = RealDebridDirectDebridResolver(settings, api, RealDebridFileSelector())
        // The local catalogue's torrent of season 1 of "Signal Tower".
        val hash = MessageDigest.getInstance("SHA-1").digest("sysalin:tt9900101:1".toByteArray()).joinToString("") { "%02x".format(it) }

        // The hash also serves as the hint's infoHash.
        val result = resolver.resolveWithKey("key", hash, StreamClientResolve(infoHash = hash), season = 1, episode = 2)

        assertEquals(DirectDebridLinkResult.Link("$url/addons/files/media/tt9900101_1_2.wav", "Signal Tower S01E02 Call Sign.mkv"), result)
        // Requests the resolved link itself; an audio/wav Content-Type shows that the URL reaches
        // a served file.
        http.newCall(Request.Builder().url((result as DirectDebridLinkResult.Link).url).build()).execute().use {
            assertEquals("audio/wav", it.header("Content-Type"))
        }
    }
}
