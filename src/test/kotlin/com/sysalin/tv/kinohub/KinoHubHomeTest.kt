package com.sysalin.tv.kinohub

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hub home's marks: the spotlight's badge by release date, and the cards of the new-releases shelf. */
@RunWith(RobolectricTestRunner::class)
class KinoHubHomeTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun newReleasesShelfBadgesItsCardsAndTheSpotlightItsTitle() {
        val today = LocalDate.now()
        val items = listOf(
            MetaPreview(id = "tmdb:1", apiType = "series", name = "Fresh", released = today.minusMonths(1).toString()),
            MetaPreview(id = "tmdb:2", apiType = "series", name = "Coming", released = today.plusMonths(1).toString()),
            MetaPreview(id = "tmdb:3", apiType = "series", name = "Old", released = today.minusYears(3).toString()),
        )
        val row = CatalogRow("tv.kinohub.catalog", "Kino Hub", "", "kh.movie.new", "Новинки", "series", items)
        compose.setContent { KinoHubHome(rows = listOf(row, row.copy(catalogId = "kh.series.top")), onOpenItem = {}, onLoadMore = {}, onNavigate = {}) }
        compose.waitForIdle()

        val new = KinoHubStreamLabels.pick("Новинка", "Новинка", "New")
        // the spotlight (Fresh, the first card) and Fresh's card on the new-releases shelf, not on the other
        assertEquals(2, compose.onAllNodesWithText(new).fetchSemanticsNodes().size)
        assertEquals(1, compose.onAllNodesWithText(KinoHubStreamLabels.pick("Скоро", "Незабаром", "Soon")).fetchSemanticsNodes().size)
    }
}
