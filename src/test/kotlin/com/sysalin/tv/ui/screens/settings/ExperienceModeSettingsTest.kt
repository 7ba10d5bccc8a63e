/*
 * Renders ExperienceModeSettings over a view model on a real ExperienceModeDataStore. Its content
 * slot prints which mode it was handed. The test then walks the confirmation dialog twice: Cancel
 * leaves the essential text in place, and Switch brings in the full one and stores
 * ExperienceMode.ADVANCED.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.tv.material3.Text
import com.sysalin.tv.data.local.ExperienceModeDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.domain.model.ExperienceMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ExperienceModeSettingsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun theFullModeShowsAfterItsConfirmationAndIsStored() {
        val profiles = LocalStoreTestProfiles()
        val store = ExperienceModeDataStore(profiles.factory, profiles.profileManager)
        // The view model reads the store directly, so the slot's text follows the stored mode.
        val viewModel = ExperienceModeSettingsViewModel(store)
        compose.setContent {
            ExperienceModeSettings(viewModel) { essentialMode ->
                Text(if (essentialMode) "essential settings" else "every setting")
            }
        }
        // Waits up to three seconds for the stored mode to reach the screen before any click.
        compose.waitUntilExactlyOneExists(hasText("essential settings"), 3_000)

        // Cancel keeps the simple mode; Switch goes to the full one.
        compose.onNodeWithText("Experience mode").performClick()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("essential settings").assertExists()
        compose.onNodeWithText("Experience mode").performClick()
        compose.onNodeWithText("Switch").performClick()

        compose.waitUntilExactlyOneExists(hasText("every setting"), 3_000)
        // The mode is read from the store's flow, not the view model, so the assertion shows the
        // choice was persisted.
        assertEquals(ExperienceMode.ADVANCED, runBlocking { store.experienceMode.first() })
    }
}
