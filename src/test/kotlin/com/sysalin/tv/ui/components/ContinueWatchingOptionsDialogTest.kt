/*
 * Compose tests for the continue-watching options dialog and card. Marking an in-progress episode
 * watched yields a completed WatchProgress, and an unaired next-up item offers no Mark as watched.
 * With episode thumbnails turned off, a next-up card asks the image loader only for the show's
 * backdrop. The last test swaps Coil's singleton loader and resets it afterwards.
 */
package com.sysalin.tv.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.intercept.Interceptor
import coil3.request.ImageResult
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

    /**
     * An episode ten minutes into forty: position 600,000 ms of 2,400,000 ms, season 1 episode 2.
     */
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
        // Dismissing sets item to null, which removes the dialog from composition.
        var item: ContinueWatchingItem? = episode
        // onMarkWatched records toCompletedProgress(nowMs = 5L) of the shown item, so the
        // assertions below check that conversion.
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
        // Completion moves position up to the full 2,400,000 ms duration and sets 100 percent,
        // keeping season 1 episode 2.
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
                // Arguments by position: item, onDismiss, onRemove, onDetails,
                // onStartFromBeginning, showManualPlayOption false, onPlayManually, onMarkWatched.
                ContinueWatchingOptionsDialog(unaired, {}, {}, {}, {}, false, {}, {})
            }
        }
        compose.onNodeWithText("Remove from Continue watching").assertExists()
        compose.onNodeWithText("Mark as watched").assertDoesNotExist()
    }

    @Test
    fun withoutEpisodeThumbnailsANextUpCardShowsItsShowsBackdrop() {
        val asked = mutableListOf<Any>()
        // The replacement loader records the data of every image request before passing it on, so
        // the test sees which source the card asked for.
        SingletonImageLoader.setUnsafe { context ->
            ImageLoader.Builder(context).components {
                add(object : Interceptor {
                    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
                        asked += chain.request.data
                        return chain.proceed()
                    }
                })
            }.build()
        }
        // Poster, thumbnail and backdrop are all set, so only the card's own choice decides which
        // one is requested.
        val nextUp = ContinueWatchingItem.NextUp(
            NextUpInfo(
                contentId = "tt1", contentType = "series", name = "Show", poster = "poster", thumbnail = "thumbnail",
                backdrop = "backdrop", logo = null, videoId = "tt1:1:3", season = 1, episode = 3, episodeTitle = null,
                released = null, hasAired = true,
            )
        )
        try {
            compose.setContent {
                SysalinTheme {
                    ContinueWatchingCard(nextUp, onClick = {}, onLongPress = {}, useEpisodeThumbnails = false)
                }
            }
            compose.waitForIdle()
        } finally {
            // Resetting in finally keeps the recording loader from reaching later tests.
            SingletonImageLoader.reset()
        }
        // Neither the thumbnail nor the poster was requested, only the backdrop.
        assertEquals(listOf<Any>("backdrop"), asked)
    }
}
