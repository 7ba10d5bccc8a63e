package com.sysalin.tv.core.player

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An episode handed to a player app and played there to its end, through the app's own component
 * on the local addon: the player app's result reaches the tracker, which saves the progress and
 * offers the next episode. The activity is only created: its screen never composes, so no frames
 * are left on the main looper for later tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class ExternalPlaybackReturnTest : LocalServersAppTest() {
    @Test
    fun anEpisodePlayedToItsEndInThePlayerAppIsSavedAndTheNextOneOffered() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val tracker = activity.externalPlaybackTracker
        val settings = ExternalPlaybackTracker::class.java.getDeclaredField("playerSettingsDataStore")
            .apply { isAccessible = true }.get(tracker) as PlayerSettingsDataStore
        runOffMain {
            activity.addonRepository.addAddon(LocalServers.addonManifestUrl)
            settings.setStreamAutoPlayNextEpisodeEnabled(true)
        }
        val episode = ExternalPlaybackMetadata(
            contentId = "tt9900101", contentType = "series", contentName = "Signal Tower", poster = null, backdrop = null,
            logo = null, videoId = "tt9900101:1:1", season = 1, episode = 1, episodeTitle = "Arrival",
        )
        var next: ExternalAutoNextEpisode? = null
        activity.lifecycleScope.launch { next = tracker.autoPlayNext.first() }
        // As the stream screen hands the stream over with the external player chosen.
        activity.lifecycleScope.launch {
            tracker.launch(activity, "${LocalServers.baseUrl}/addons/files/media/tt9900101_1_1.wav", "Signal Tower", emptyMap(), episode, emptyList(), false, false)
        }
        awaitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val player = shadowOf(activity).nextStartedActivityForResult.intent
        // The player app comes back having played the whole episode.
        shadowOf(activity).receiveResult(player, Activity.RESULT_OK, Intent().putExtra("position", 6_000).putExtra("duration", 6_000))
        awaitUntil { next != null }
        assertEquals("tt9900101:1:2", next?.nextVideoId)
        runOffMain {
            val saved = tracker.watchProgressRepository.getAllEpisodeProgress("tt9900101").first()[1 to 1]
            assertEquals(6_000L, saved?.position)
        }
    }
}
