/*
 * Composes single settings pages on their own and checks what they show and where they lead. The
 * licences row opens a list whose later cards come into view after two D-pad presses. The debug
 * page lists its sections but no member tier chooser. Its marks entry starts
 * KhMarksGalleryActivity, which the test checks through Robolectric's record of started
 * activities.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.pressKey
import com.sysalin.tv.kinohub.KhMarksGalleryActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The settings pages made of the first commit's fixed pieces. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aboutOpensTheLicencesWhoseCardsScrollWithTheDpad() {
        compose.setContent { LicensesAttributionsRow() }
        compose.onNodeWithText("Licences and attributions").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Haze").assertExists()
        compose.onNodeWithText("AndroidX Media3").assertExists()
        // MDBList is absent before the key presses, so its appearance afterwards shows the list
        // moved.
        compose.onNodeWithText("MDBList").assertDoesNotExist()

        // Each press goes to whichever node holds focus at that moment, so focus must move down
        // the cards for the second press to reach further.
        repeat(2) { compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionDown) } }
        compose.waitForIdle()
        compose.onNodeWithText("MDBList").assertExists()
    }

    @Test
    fun debugShowsItsSectionsAndTheIndicatorCardButNoMemberTierChooser() {
        compose.setContent { DebugSettingsContent() }
        listOf("Pop-ups", "Progress", "Progress indicator", "Small", "Large", "Features", "Library", "Account")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Member tier").assertDoesNotExist()
    }

    @Test
    fun debugOpensKinoHubsMarksGallery() {
        compose.setContent { DebugSettingsContent() }
        // The entry lies below the first screen, so the scrollable node is scrolled until the text
        // is composed before it is clicked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Знаки КіноХаба"))
        compose.onNodeWithText("Знаки КіноХаба").performClick()
        // Robolectric records activities started from the application. nextStartedActivity is null
        // when none was started, and the null then fails the comparison.
        assertEquals(
            KhMarksGalleryActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className,
        )
    }
}
