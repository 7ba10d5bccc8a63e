/*
 * Renders the episode shuffle dialog for a two-episode season with S1E1 watched, then drives it as
 * a user would: choose the unwatched option, check the preview, press Play. Both callbacks write
 * into lists, so the test can check that exactly one settings value was saved and exactly one
 * episode, e2, was played.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.ui.theme.SysalinTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp")
class EpisodeShuffleDialogTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun unwatchedShufflePicksTheUnwatchedEpisodeAndPlaysItAfterSavingSettings() {
        val meta = Meta(
            id = "tt1", type = "series", name = "Show",
            videos = listOf(
                Video(id = "e1", title = "One", season = 1, episode = 1, released = "2020-01-01"),
                Video(id = "e2", title = "Two", season = 1, episode = 2, released = "2020-01-02"),
            ),
        )
        // onSaveSettings answers true, reporting the save as done; saved and played hold whatever
        // each callback received, in order.
        val saved = mutableListOf<EpisodeShuffleSettings>()
        val played = mutableListOf<String>()
        compose.setContent {
            SysalinTheme {
                EpisodeShuffleDialog(
                    meta = meta,
                    shuffleSettings = EpisodeShuffleSettings(),
                    onSaveSettings = { saved += it; true },
                    watchedEpisodes = setOf(1 to 1),
                    episodeProgress = emptyMap(),
                    onDismiss = {},
                    onPlay = { played += it.id },
                )
            }
        }
        // The option's text comes from string resources, so the test waits up to five seconds for
        // a node with it before clicking.
        compose.waitUntil(5_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText(compose.activity.getString(R.string.random_episode_unwatched)))
                .fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText(compose.activity.getString(R.string.random_episode_unwatched)).performClick()
        compose.waitForIdle()
        // The only unwatched episode is previewed; with one candidate there is nothing to shuffle to.
        compose.onNodeWithText("Two").assertExists()
        compose.onNodeWithText(compose.activity.getString(R.string.shuffle_only_episode)).assertExists()

        compose.onNodeWithTag(DetailTestTags.PLAY).performClick()
        compose.waitForIdle()
        // Pressing Play saved one settings value, with reshuffleOnLaunch true and includeWatched
        // false, and played only e2, the previewed episode.
        assertEquals(listOf(EpisodeShuffleSettings(reshuffleOnLaunch = true, includeWatched = false)), saved)
        assertEquals(listOf("e2"), played)
    }
}
