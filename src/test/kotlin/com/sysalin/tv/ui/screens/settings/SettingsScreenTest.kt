/*
 * Renders SettingsScreen with two inline sections and a detail pane that shows one row named after
 * the selected category, then drives focus with D-pad keys. Moving down the rail both focuses and
 * selects the next tab, which replaces the pane's row. Right enters the pane, and left returns
 * focus to the tab it came from.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Both sections are Inline, so their pane content comes from the lambda passed in the test.
     */
    private val sections = listOf(
        SettingsSectionSpec(SettingsCategory.PLAYBACK, SettingsSectionDestination.Inline, "Playback"),
        SettingsSectionSpec(SettingsCategory.AUDIO, SettingsSectionDestination.Inline, "Audio"),
    )

    @Test
    fun dpadMovesBetweenRailTabsAndTheDetailPane() {
        compose.setContent {
            SettingsScreen(sections = sections) { category, _ ->
                SettingsActionRow(title = "row $category", onClick = {})
            }
        }
        compose.waitForIdle()
        // The first section's tab holds focus at start, and its row is the one composed.
        compose.onNodeWithText("Playback").assertIsFocused()
        compose.onNodeWithText("row PLAYBACK").assertExists()

        // DOWN on the rail moves to the next tab, which is then selected.
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionDown) }
        // The clock is advanced 500 ms after the key, so any delayed selection or animation has
        // run before the checks.
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
        compose.onNodeWithText("Audio").assertIsFocused()
        compose.onNodeWithText("row AUDIO").assertExists()
        // The previous section's row leaves the tree, so only the selected category's content is
        // composed.
        compose.onNodeWithText("row PLAYBACK").assertDoesNotExist()

        // RIGHT enters the detail pane; LEFT from there goes back to the rail.
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
        compose.waitForIdle()
        compose.onNodeWithText("row AUDIO").assertIsFocused()
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionLeft) }
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
        // Both checks are needed: the row must lose focus, and the Audio tab, not Playback, must
        // receive it.
        compose.onNodeWithText("row AUDIO").assertIsNotFocused()
        compose.onNodeWithText("Audio").assertIsFocused()
    }
}
