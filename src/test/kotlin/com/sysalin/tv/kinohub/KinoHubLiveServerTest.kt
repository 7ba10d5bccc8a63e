/*
 * Starts KinoHubLiveServer on a free local port and posts JSON to its add and remove endpoints. It
 * checks the HTTP codes, the playlist list the add returns, what KinoHubLive.userSources reads
 * back afterwards, and how often the change callback fires.
 */
package com.sysalin.tv.kinohub

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

/** The phone-setup page's API (what PhoneDialog starts), called over HTTP on localhost. */
@RunWith(RobolectricTestRunner::class)
class KinoHubLiveServerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun phoneAddsAndRemovesAPlaylistThroughTheSetupPage() {
        val changes = AtomicInteger()
        // startOnAvailablePort may return null; the counter records each change the server
        // reports.
        val server = KinoHubLiveServer.startOnAvailablePort(context, { changes.incrementAndGet() })!!
        try {
            val http = OkHttpClient()
            val base = "http://127.0.0.1:${server.listeningPort}"
            // Returns the status code and body text; use closes the response.
            fun post(path: String, body: String, type: String = "application/json") = http.newCall(
                Request.Builder().url(base + path).post(body.toRequestBody(type.toMediaType())).build(),
            ).execute().use { it.code to it.body!!.string() }

            val (code, body) = post("/api/add", """{"kind":"playlist","url":"https://www.iptv.example/list.m3u"}""")
            assertEquals(200, code)
            val listed = JSONObject(body).getJSONArray("playlists").getJSONObject(0)
            assertEquals("https://www.iptv.example/list.m3u" to "iptv.example", listed.getString("url") to listed.getString("name"))
            assertEquals(listOf("https://www.iptv.example/list.m3u"), KinoHubLive.userSources(context).map { it.url })
            assertEquals(1, changes.get())

            // refused: a form post, an unknown kind, a non-http link; nothing changes
            assertEquals(400, post("/api/add", "kind=playlist", "application/x-www-form-urlencoded").first)
            assertEquals(400, post("/api/add", """{"kind":"radio","url":"https://x.example/a"}""").first)
            assertEquals(400, post("/api/add", """{"kind":"epg","url":"file:///etc/passwd"}""").first)
            // The count is still 1, so none of the three refused posts reported a change.
            assertEquals(1, changes.get())

            assertEquals(200, post("/api/remove", """{"kind":"playlist","url":"https://www.iptv.example/list.m3u"}""").first)
            // Removing by the same kind and url empties the stored sources.
            assertEquals(emptyList<String>(), KinoHubLive.userSources(context).map { it.url })
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop()
        }
    }
}
