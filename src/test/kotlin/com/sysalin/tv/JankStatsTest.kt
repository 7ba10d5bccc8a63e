package com.sysalin.tv

import android.os.Looper
import android.view.FrameMetrics
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.stubs.server.LocalServers
import com.sysalin.tv.ui.navigation.Screen
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.FrameMetricsBuilder
import org.robolectric.shadows.ShadowChoreographer
import timber.log.Timber

/** The window's frame metrics: a janky frame is logged with the screen the shell tagged it with. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class JankStatsTest : LocalServersAppTest() {
    @Test
    fun aJankyFrameIsLoggedWithTheRouteItWasDrawnOn() {
        val logged = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (tag == "Jank") logged += message
            }
        })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Frames only as the clock moves: the loading spinner's endless animation would otherwise
        // keep the looper drawing frames.
        ShadowChoreographer.setPaused(true)
        runOffMain {
            // The profile list outlives a test in this process: the primary profile alone, as on a
            // fresh install, so Home comes without profile selection.
            val primary = activity.profileManager.profiles.first().filter { it.id == ProfileDataStore.PRIMARY_PROFILE_ID }
            activity.profileManager.saveProfiles(primary)
            activity.profileManager.setActiveProfile(ProfileDataStore.PRIMARY_PROFILE_ID)
            activity.addonRepository.addAddon("${LocalServers.baseUrl}/addons/manifest.json")
        }

        val screen = "Screen: ${Screen.Home.route}"
        val deadline = System.currentTimeMillis() + 20_000
        while (logged.none { screen in it } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            // A frame that took 100 ms to draw against a 16 ms deadline, as the window reports it.
            val frame = FrameMetricsBuilder()
                .setMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP, System.nanoTime())
                .setMetric(FrameMetrics.DRAW_DURATION, TimeUnit.MILLISECONDS.toNanos(100))
                .setMetric(FrameMetrics.DEADLINE, TimeUnit.MILLISECONDS.toNanos(16))
                .build()
            shadowOf(activity.window).reportOnFrameMetricsAvailable(frame)
        }
        Timber.uprootAll()
        assertTrue("a janky frame on Home is logged with \"$screen\"; logged: ${logged.lastOrNull()}", logged.any { screen in it })
    }
}
