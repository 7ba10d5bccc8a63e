package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LicensesAttributionsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aboutOpensTheLicencesWhoseCardsScrollWithTheDpad() {
        compose.setContent { LicensesAttributionsRow() }
        compose.onNodeWithText("Licences and attributions").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Haze").assertExists()
        compose.onNodeWithText("AndroidX Media3").assertExists()

        repeat(2) { compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionDown) } }
        compose.waitForIdle()
        compose.onNodeWithText("MDBList").assertExists()
    }
}
