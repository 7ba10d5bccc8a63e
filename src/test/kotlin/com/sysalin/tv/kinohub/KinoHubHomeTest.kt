package com.sysalin.tv.kinohub

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KinoHubHomeTest {
    @get:Rule
    val compose = createComposeRule()

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun continueRowTakesFocusAndUpReachesTheHeroPlayThatOpensTheCard() {
        val cw = ContinueWatchingItem.InProgress(
            WatchProgress(
                contentId = "tt1", contentType = "movie", name = "Static Bloom", poster = null, backdrop = null, logo = null,
                videoId = "tt1", season = null, episode = null, episodeTitle = null,
                position = 600_000L, duration = 2_400_000L, lastWatched = 1L,
            )
        )
        val row = CatalogRow("local", "Local", "http://local", "series", "Local Series", "series", items = listOf(MetaPreview("tt2", "series", "Signal Tower")))
        val opened = mutableListOf<ContinueWatchingItem>()
        compose.setContent {
            KinoHubHome(rows = listOf(row), onOpenItem = {}, onLoadMore = {}, onNavigate = {}, continueWatching = listOf(cw), onOpenContinue = { opened += it })
        }
        compose.waitForIdle()
        compose.onNode(isFocused()).assert(hasText("Static Bloom", substring = true))
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionUp) }
        compose.waitForIdle()
        compose.onNode(isFocused()).assert(hasText("Watch", substring = true)).performClick()
        assertEquals(listOf<ContinueWatchingItem>(cw), opened)
    }
}
