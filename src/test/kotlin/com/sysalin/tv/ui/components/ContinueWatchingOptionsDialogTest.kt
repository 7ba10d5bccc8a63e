package com.sysalin.tv.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import com.sysalin.tv.ui.screens.home.NextUpInfo
import com.sysalin.tv.ui.screens.home.toCompletedProgress
import com.sysalin.tv.ui.theme.SysalinTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContinueWatchingOptionsDialogTest {
    @get:Rule
    val compose = createComposeRule()

    private val episode = ContinueWatchingItem.InProgress(
        WatchProgress(
            contentId = "tt1", contentType = "series", name = "Show", poster = null, backdrop = "bg", logo = null,
            videoId = "tt1:1:2", season = 1, episode = 2, episodeTitle = "Two",
            position = 600_000L, duration = 2_400_000L, lastWatched = 1L,
        )
    )

    @Test
    fun markWatchedSavesTheItemAsFinishedAndUnairedNextUpCannotBeMarked() {
        val saved = mutableListOf<WatchProgress>()
        var item: ContinueWatchingItem? = episode
        compose.setContent {
            SysalinTheme {
                item?.let { current ->
                    ContinueWatchingOptionsDialog(
                        item = current,
                        onDismiss = { item = null },
                        onRemove = {},
                        onDetails = {},
                        onStartFromBeginning = {},
                        showManualPlayOption = false,
                        onPlayManually = {},
                        onMarkWatched = { saved += current.toCompletedProgress(nowMs = 5L) },
                    )
                }
            }
        }
        compose.onNodeWithText("Mark as watched").performClick()
        val progress = saved.single()
        assertEquals(progress.duration, progress.position)
        assertEquals(100f, progress.progressPercent)
        assertEquals(1 to 2, progress.season to progress.episode)
    }

    @Test
    fun unairedNextUpOffersNoMarkWatched() {
        val unaired = ContinueWatchingItem.NextUp(
            NextUpInfo(
                contentId = "tt1", contentType = "series", name = "Show", poster = null, thumbnail = null,
                backdrop = null, logo = null, videoId = "tt1:1:3", season = 1, episode = 3, episodeTitle = null,
                released = "2099-01-01", hasAired = false,
            )
        )
        compose.setContent {
            SysalinTheme {
                ContinueWatchingOptionsDialog(unaired, {}, {}, {}, {}, false, {}, {})
            }
        }
        compose.onNodeWithText("Remove from Continue watching").assertExists()
        compose.onNodeWithText("Mark as watched").assertDoesNotExist()
    }
}
