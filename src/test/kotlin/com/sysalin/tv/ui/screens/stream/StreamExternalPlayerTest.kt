package com.sysalin.tv.ui.screens.stream

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.core.player.ExternalAutoNextEpisode
import com.sysalin.tv.core.player.ExternalPlaybackMetadata
import com.sysalin.tv.core.player.ExternalPlaybackTracker
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.stubs.server.LocalServers
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An episode handed to an external player app from the app (its Hilt graph, on the local addon):
 * the app starts the player for its result, and the player's return with the episode played to
 * its end makes the tracker offer the next episode, which AutoPlayNextCollector opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StreamExternalPlayerTest : LocalServersAppTest() {

    /** Runs the main looper until [done] or the timeout. */
    private fun awaitMain(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    @Test
    fun anEpisodePlayedToItsEndInTheExternalPlayerOffersTheNextEpisode() {
        Robolectric.buildActivity(MainActivity::class.java).setup().let { scenario ->
            val activity = scenario.get()
            val tracker = activity.externalPlaybackTracker
            val settings = ExternalPlaybackTracker::class.java.getDeclaredField("playerSettingsDataStore")
                .apply { isAccessible = true }.get(tracker) as PlayerSettingsDataStore
            runBlocking {
                activity.addonRepository.addAddon(LocalServers.addonManifestUrl)
                settings.setStreamAutoPlayNextEpisodeEnabled(true)
            }
            var next: ExternalAutoNextEpisode? = null
            val url = "${LocalServers.baseUrl}/addons/files/media/tt9900101_1_1.wav"
            val episode = ExternalPlaybackMetadata(
                contentId = "tt9900101", contentType = "series", contentName = "Signal Tower", poster = null, backdrop = null,
                logo = null, videoId = "tt9900101:1:1", season = 1, episode = 1, episodeTitle = "Arrival",
            )
            // As the stream screen does with the external player chosen.
            activity.lifecycleScope.launch { next = tracker.autoPlayNext.first() }
            activity.lifecycleScope.launch { tracker.launch(activity, url, "Signal Tower", emptyMap(), episode, emptyList(), false, false) }

            awaitMain { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val player = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_VIEW, player.action)
            assertEquals(url, player.dataString)
            assertTrue(player.getBooleanExtra("return_result", false))
            // The player app comes back having played the whole episode.
            shadowOf(activity).receiveResult(player, Activity.RESULT_OK, Intent().putExtra("position", 6_000).putExtra("duration", 6_000))
            awaitMain { next != null }
            assertEquals("tt9900101:1:2", next?.nextVideoId)
            scenario.pause().stop().destroy()
        }
    }
}
