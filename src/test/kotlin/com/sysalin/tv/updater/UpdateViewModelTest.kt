/*
 * Tests UpdateViewModel against the local update feed, taken from a created MainActivity. A forced
 * manual check on the default channel finds no newer release and reports it in a feedback message.
 * After switching to BETA, a banner is offered. Asking to install without the unknown-sources
 * permission only shows a dialog; once the shadow package manager allows installs, an installer
 * session is created and the banner goes away. A newly built view model then reads the stored
 * channel.
 */
package com.sysalin.tv.updater

import androidx.lifecycle.ViewModelProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.data.repository.awaitUntil
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The updater over the local update feed, through the app's own component. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class UpdateViewModelTest : LocalServersAppTest() {
    @Test
    fun betaOffersANewerReleaseThatIsInstalledOnceTheAppMayInstall() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val viewModel = ViewModelProvider(activity)[UpdateViewModel::class.java]
        // A lambda, so each call reads the current state rather than a snapshot.
        val state = { viewModel.uiState.value }

        // Stable's release is the installed version.
        viewModel.checkForUpdates(force = true, manual = true)
        awaitUntil { state().feedbackMessage != null }
        assertEquals("You have the latest version", state().feedbackMessage)
        assertFalse(state().showBanner)

        viewModel.consumeFeedbackMessage()
        viewModel.setUpdateChannel(UpdateChannel.BETA)
        viewModel.checkForUpdates(force = true, manual = true)
        awaitUntil { state().showBanner }

        // Without the unknown-sources permission the app asks for it and installs nothing.
        viewModel.installUpdateOrRequestPermission()
        assertTrue(state().showUnknownSourcesDialog)
        val installer = activity.packageManager.packageInstaller
        // No package installer sessions means nothing was installed.
        assertTrue(installer.allSessions.isEmpty())

        viewModel.dismissUnknownSourcesDialog()
        // Robolectric's shadow makes canRequestPackageInstalls return true from now on.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        viewModel.installUpdateOrRequestPermission()
        awaitUntil { installer.allSessions.isNotEmpty() }
        assertFalse(state().showBanner)

        // The channel is kept for the next start.
        assertEquals(UpdateChannel.BETA, UpdateViewModel(activity.applicationContext, OkHttpClient()).uiState.value.updateChannel)
    }
}
