/*
 * Renders KinoHubHome with a Compose test rule and checks two behaviours. The first is which cards
 * and the spotlight get new or soon badges, decided by release date and by which shelf a card sits
 * on. The second is D-pad focus, which starts on the continue-watching row and moves up to the
 * hero's Watch, whose click reports the continue item.
 */
package com.sysalin.tv.kinohub

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hub home: the marks of the new-releases shelf, the continue-watching row and the hero's Watch. */
@RunWith(RobolectricTestRunner::class)
class KinoHubHomeTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun newReleasesShelfBadgesItsCardsAndTheSpotlightItsTitle() {
        // Release dates are set relative to today, so Fresh is a month old, Coming a month away
        // and Old three years old whenever the test runs.
        val today = LocalDate.now()
        val items = listOf(
            MetaPreview(id = "tmdb:1", apiType = "series", name = "Fresh", released = today.minusMonths(1).toString()),
            MetaPreview(id = "tmdb:2", apiType = "series", name = "Coming", released = today.plusMonths(1).toString()),
            MetaPreview(id = "tmdb:3", apiType = "series", name = "Old", released = today.minusYears(3).toString()),
        )
        val row = CatalogRow("tv.kinohub.catalog", "Kino Hub", "", "kh.movie.new", "Новинки", "series", items)
        // The same items appear twice, once on the kh.movie.new shelf and once on kh.series.top,
        // so a badge tied to the shelf shows only on the first.
        compose.setContent { KinoHubHome(rows = listOf(row, row.copy(catalogId = "kh.series.top")), onOpenItem = {}, onLoadMore = {}, onNavigate = {}) }
        compose.waitForIdle()

        // The expected badge text is taken from KinoHubStreamLabels.pick rather than written out.
        val new = KinoHubStreamLabels.pick("Новинка", "Новинка", "New")
        // the spotlight (Fresh, the first card) and Fresh's card on the new-releases shelf, not on the other
        assertEquals(2, compose.onAllNodesWithText(new).fetchSemanticsNodes().size)
        // Only Coming on the new-releases shelf is marked soon; Old gets no badge on either shelf.
        assertEquals(1, compose.onAllNodesWithText(KinoHubStreamLabels.pick("Скоро", "Незабаром", "Soon")).fetchSemanticsNodes().size)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun continueRowTakesFocusAndUpReachesTheHeroPlayThatOpensTheCard() {
        // Ten minutes into a forty-minute movie: position 600,000 ms of 2,400,000 ms.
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
        // onOpenItem does nothing here, so finding cw in the list proves the Watch click went
        // through onOpenContinue, once.
        assertEquals(listOf<ContinueWatchingItem>(cw), opened)
    }
}
