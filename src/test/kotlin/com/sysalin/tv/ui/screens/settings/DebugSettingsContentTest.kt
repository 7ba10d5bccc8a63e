package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugSettingsContentTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun debugShowsItsSectionsAndTheIndicatorCardButNoMemberTierChooser() {
        compose.setContent { DebugSettingsContent() }
        listOf("Pop-ups", "Progress", "Progress indicator", "Small", "Large", "Features", "Library", "Account")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Member tier").assertDoesNotExist()
    }
}
