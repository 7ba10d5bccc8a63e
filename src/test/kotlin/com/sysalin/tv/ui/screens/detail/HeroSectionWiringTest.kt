/*
 * Composes the hero section from HeroSectionExternalLambda with every callback writing its own
 * label. It then clicks five tagged buttons and checks the order of the labels fired. Because
 * every label is distinct, a button that reaches a different callback shows up as a wrong or
 * misplaced label.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.activity.ComponentActivity
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.MetaTrailer
import com.sysalin.tv.ui.theme.SysalinTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp")
class HeroSectionWiringTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun eachHeroButtonFiresItsOwnAction() {
        // Each lambda appends a distinct label; the assertion reads the label, not the name of the
        // parameter it was passed to.
        val fired = mutableListOf<String>()
        val hero = HeroSectionExternalLambda(
            isPlaybackActive = true, nextToWatch = null, onLibraryButtonClick = { fired += "watch" }, onPlayButtonClick = { fired += "info" },
            playButtonFocusRequester = FocusRequester(), episodeFileCount = 0, onShuffle = { fired += "shuffle" }, onPlayNext = { fired += "next" },
            onMore = { fired += "more" }, isFavorite = false, onShuffleSettingsClick = { fired += "trailer" }, isWatched = false,
            posterPainter = null, onWatchedButtonClick = { fired += "favorite" }, onFavoriteButtonClick = { fired += "watched" },
            meta = Meta(id = "tt1", type = "movie", name = "Film", trailers = listOf(MetaTrailer(source = "abc"))),
            isInLibrary = false, librarySourceMode = LibrarySourceMode.LOCAL, onTrailerButtonClick = { fired += "library" }, isTrailerPlaying = false, logoPainter = null,
            isPlayButtonFocused = false, shuffleSettings = EpisodeShuffleSettings(), isShuffleButtonVisible = true,
            onEpisodeFileButtonClick = { fired += "settings" }, shuffleButtonFocusRequester = FocusRequester(),
        )
        compose.setContent { SysalinTheme { hero() } }

        // Clicks run in this order, so the expected list follows it: trailer, library, play,
        // watched, shuffle.
        for (tag in listOf(DetailTestTags.TRAILER, DetailTestTags.LIBRARY, DetailTestTags.PLAY, DetailTestTags.WATCHED, DetailTestTags.SHUFFLE)) {
            compose.onNodeWithTag(tag).performClick()
        }
        compose.waitForIdle()
        // Traced: TRAILER calls onTrailerButtonClick, which adds library; LIBRARY calls
        // onLibraryButtonClick, adding watch; PLAY adds info; WATCHED adds favorite; SHUFFLE calls
        // onShuffle, adding shuffle.
        assertEquals(listOf("library", "watch", "info", "favorite", "shuffle"), fired)
    }
}
