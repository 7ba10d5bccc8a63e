/*
 * Starts the whole app in a television screen configuration and opens search from the navigation.
 * It taps the mic and delivers a recognition result through Robolectric's shadow recognizer. It
 * then waits for the query text and the no-results title to appear.
 */
package com.sysalin.tv.ui.screens.search

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.R
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.skipAddonSetup
import kotlinx.coroutines.flow.first
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

/** Search's mic: what the platform recognizer hears becomes the query and is searched. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SearchVoiceTest : LocalServersAppTest() {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theWordsHeardAreSearched() {
        val activity = compose.activity
        // Keeping only the primary profile and calling skipAddonSetup both run off the main
        // thread, before the UI is driven.
        runOffMain {
            val profiles = activity.profileManager
            profiles.saveProfiles(profiles.profiles.first().filter { it.isPrimary })
            activity.skipAddonSetup()
        }
        // The microphone permission is granted before the mic is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Matches the navigation item by its description together with a click action.
        val search = hasContentDescription(compose.activity.getString(R.string.nav_search)) and hasClickAction()
        // Allows up to 60 s for the navigation item to appear while the app starts.
        compose.waitUntil(60_000) { compose.onAllNodes(search).fetchSemanticsNodes().isNotEmpty() }
        // Clicks through the semantics action rather than a touch.
        compose.onNode(search).performSemanticsAction(SemanticsActions.OnClick)
        val mic = hasContentDescription(compose.activity.getString(R.string.search_voice))
        compose.waitUntil(10_000) { compose.onAllNodes(mic).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(mic).performSemanticsAction(SemanticsActions.OnClick)
        // Waiting for idle lets the tap create the recognizer that getLatestSpeechRecognizer
        // returns.
        compose.waitForIdle()

        // The recognized text has surrounding spaces, which the field must drop.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(
            Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(" Fox ")) },
        )
        // The trimmed words fill the field and are searched (no addon here: no results).
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Fox")).fetchSemanticsNodes().isNotEmpty() }
        // With no addon installed, the search ends in the no-results title.
        val searched = hasText(compose.activity.getString(R.string.search_no_results_title))
        compose.waitUntil(20_000) { compose.onAllNodes(searched).fetchSemanticsNodes().isNotEmpty() }
    }
}
