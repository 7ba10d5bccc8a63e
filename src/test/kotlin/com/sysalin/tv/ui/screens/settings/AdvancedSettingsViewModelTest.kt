package com.sysalin.tv.ui.screens.settings

import android.os.Process
import androidx.lifecycle.ViewModelProvider
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.allowRgb565
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.mainUiPrefsFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess

/** The advanced switches, through the app's own component, land where the app reads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class AdvancedSettingsViewModelTest {
    @Test
    fun switchesAreStoredWhereTheAppReadsThem() = runBlocking {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val viewModel = ViewModelProvider(activity)[AdvancedSettingsViewModel::class.java]

        viewModel.onEvent(AdvancedSettingsEvent.SetFastHorizontalNavigationEnabled(true))
        viewModel.onEvent(AdvancedSettingsEvent.SetPlayerStatsHudEnabled(true))
        viewModel.onEvent(AdvancedSettingsEvent.SetPlaybackIssueReportsEnabled(true))
        awaitUntil {
            viewModel.uiState.value.run { fastHorizontalNavigationEnabled && playerStatsHudEnabled && playbackIssueReportsEnabled }
        }
        // The shell's key throttle reads it from the main screen's preferences.
        withTimeout(5_000) { activity.mainUiPrefsFlow().first { it.fastHorizontalNavigationEnabled } }

        // The image loader is built once per process: the choice restarts the app, and the
        // next loader decodes in RGB 565.
        viewModel.onEvent(AdvancedSettingsEvent.SetRgb565Enabled(true))
        assertTrue("the app restarted", ShadowProcess.wasKilled(Process.myPid()))
        val loader = (activity.application as SingletonImageLoader.Factory).newImageLoader(activity)
        assertTrue(ImageRequest.Builder(activity).data("x").defaults(loader.defaults).build().allowRgb565)
    }
}
