/*
 * Drives the real main activity under Robolectric on a landscape TV-sized screen to check how the
 * settings shell handles focus, layout and the preferences it writes. A @Before step cuts the
 * stored profiles down to the primary one and skips addon setup, so the activity opens on Home.
 * Each test then calls openSettings, which clicks the sidebar's Settings entry, waits for the
 * Theme section label and can click one rail section. The assertions read semantics nodes for
 * focus and bounds in root, or read the preference values that key presses and clicks changed.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.annotation.StringRes
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.R
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.domain.model.SettingsUiStyle
import com.sysalin.tv.skipAddonSetup
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncPreferences
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The settings shell inside the app's main screen, reached from the sidebar. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SettingsShellAppTest : LocalServersAppTest() {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Labels come from the activity's resources, so the matchers follow whatever strings the app
     * shows.
     */
    private fun text(@StringRes id: Int) = compose.activity.getString(id)

    /**
     * Polls for up to 60 seconds until at least one node matches; it does not check that only one
     * node matches.
     */
    private fun awaitNode(matcher: androidx.compose.ui.test.SemanticsMatcher) =
        compose.waitUntil(60_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Past the first-run steps: the profile list outlives a test in this process; one profile opens Home. */
    @Before
    fun skipTheFirstRunSteps() {
        // The activity is read on the test thread, and the profile work then runs inside
        // runOffMain.
        val activity = compose.activity
        runOffMain {
            val profiles = activity.profileManager
            // first() takes the first emitted profile list; if it has no primary profile,
            // primary.first() below throws NoSuchElementException.
            val primary = profiles.profiles.first().filter { it.isPrimary }
            profiles.saveProfiles(primary)
            profiles.setActiveProfile(primary.first().id)
            activity.skipAddonSetup()
        }
    }

    /** The sidebar's Settings, then the rail's [section]. */
    private fun openSettings(@StringRes section: Int? = null) {
        // Both conditions must hold, so only the clickable node with that description matches.
        val sidebarSettings = hasContentDescription(text(R.string.nav_settings)) and hasClickAction()
        awaitNode(sidebarSettings)
        compose.onNode(sidebarSettings).performSemanticsAction(SemanticsActions.OnClick)
        // The Theme section label showing up is taken as the sign that the shell has opened.
        awaitNode(hasText(text(R.string.settings_section_theme)))
        // With a null section the shell stays on whichever section it opens on.
        section?.let { compose.onNodeWithText(text(it)).performSemanticsAction(SemanticsActions.OnClick) }
        compose.waitForIdle()
    }

    /**
     * Tolerance starts at 200 ms; one Left press must leave 150, so one step is 50 ms, and focus
     * must stay on the slider instead of moving to the rail.
     */
    @Test
    fun leftOnASubtitlesSliderLowersItInsteadOfLeaving() {
        AutoSyncPreferences.setEnabled(compose.activity, true)
        AutoSyncPreferences.setSyncToleranceMs(compose.activity, 200)
        openSettings(R.string.settings_section_subtitles)
        val slider = compose.onNodeWithText(text(R.string.autosync_tolerance_title))
        slider.performSemanticsAction(SemanticsActions.RequestFocus)
        slider.performKeyInput { pressKey(Key.DirectionLeft) }
        compose.waitForIdle()
        assertEquals(150, AutoSyncPreferences.syncToleranceMs.value)
        slider.assertIsFocused()
    }

    @Test
    fun backFromTheAddonManagerReturnsToTheContentDiscoveryRow() {
        openSettings(R.string.settings_content_discovery)
        val addonsRow = hasText(text(R.string.settings_content_discovery_addons_subtitle))
        compose.onNode(addonsRow).performSemanticsAction(SemanticsActions.OnClick)
        // The Addons row disappearing shows that the addon manager has replaced the section.
        compose.waitUntil(60_000) { compose.onAllNodes(addonsRow).fetchSemanticsNodes().isEmpty() }

        // Back is dispatched on the UI thread; focus must then land back on the row that opened
        // the manager.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        awaitNode(addonsRow and isFocused())
    }

    @Test
    fun theClassicStyleDrawsTheSectionsAsATopBarThatDownLeaves() {
        val layout = compose.activity.layoutPreferenceDataStore
        // The style is stored before the shell is opened, so the shell reads Classic when it is
        // first composed.
        runOffMain { layout.setSettingsUiStyle(SettingsUiStyle.CLASSIC) }
        openSettings()
        val theme = compose.onNodeWithText(text(R.string.settings_section_theme))
        val audio = compose.onNodeWithText(text(R.string.settings_section_audio)).getBoundsInRoot()
        // The same top edge, with Audio starting to the right of Theme, means the sections lie in
        // one horizontal bar.
        assertEquals(theme.getBoundsInRoot().top, audio.top)
        assertTrue(audio.left > theme.getBoundsInRoot().right)

        // Theme must already hold focus; pressing Down must move focus to a node whose top lies
        // below the bar's bottom edge.
        theme.assertIsFocused().performKeyInput { pressKey(Key.DirectionDown) }
        compose.waitForIdle()
        assertTrue(compose.onNode(isFocused()).getBoundsInRoot().top > theme.getBoundsInRoot().bottom)
    }

    @Test
    fun theFocusedSectionLiesBesideTheSidebarsLabelsNotUnderThem() {
        openSettings()
        val sidebarSettings = compose.onNode(hasContentDescription(text(R.string.nav_settings)) and hasClickAction())
        // The focused section's left edge must sit at or to the right of the sidebar entry's right
        // edge.
        assertTrue(compose.onNode(isFocused()).getBoundsInRoot().left >= sidebarSettings.getBoundsInRoot().right)
    }

    @Test
    fun layoutDiscoverOffTakesDiscoverOutOfTheSidebar() {
        openSettings(R.string.settings_section_layout)
        val sidebarDiscover = hasContentDescription(text(R.string.nav_discover)) and hasClickAction()
        awaitNode(sidebarDiscover)
        // "Off" is matched by literal text, and onNodeWithText fails if this section shows more
        // than one such node.
        compose.onNodeWithText("Off").performSemanticsAction(SemanticsActions.OnClick)
        // Waits for up to 10 seconds for the Discover entry to leave the sidebar.
        compose.waitUntil(10_000) { compose.onAllNodes(sidebarDiscover).fetchSemanticsNodes().isEmpty() }
    }
}
