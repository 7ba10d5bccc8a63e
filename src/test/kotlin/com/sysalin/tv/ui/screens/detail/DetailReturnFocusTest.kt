/*
 * Walks resolveReturnFocusStep through a return to episode s2e1 of a two-season show. With season
 * 1 selected it asks for season 2. With season 2 and its episode shown it restores s2e1 once and
 * consumes the request, and after that it stays idle.
 */
package com.sysalin.tv.ui.screens.detail

import com.sysalin.tv.domain.model.Video
import org.junit.Assert.assertEquals
import org.junit.Test

class DetailReturnFocusTest {
    private val videos = listOf(
        Video(id = "s1e1", title = "a", season = 1, episode = 1),
        Video(id = "s2e1", title = "b", season = 2, episode = 1),
    )

    /**
     * Only the selected season, the episodes shown, the last restored id and the fallback flag
     * vary; every other argument stays the same for each step.
     */
    private fun step(selected: Int, shown: List<Video>, lastRestored: String? = null, fallback: Boolean = false) =
        resolveReturnFocusStep(2, 1, selected, null, listOf(1, 2), videos, "s2e1", shown, null, lastRestored, fallback)

    @Test
    fun returningEpisodeSelectsItsSeasonThenRestoresOnce() {
        assertEquals(ReturnFocusStep.SelectSeason(2), step(selected = 1, shown = videos.take(1)))
        assertEquals(ReturnFocusStep.RestoreEpisode("s2e1", consumeRequest = true), step(selected = 2, shown = videos.drop(1)))
        assertEquals(ReturnFocusStep.Idle, step(selected = 2, shown = videos.drop(1), lastRestored = "s2e1"))
        // The season is shown but its episodes are not yet: wait first, then give up.
        assertEquals(ReturnFocusStep.WaitForSeasonAdvance, step(selected = 2, shown = emptyList()))
        assertEquals(ReturnFocusStep.Idle, step(selected = 2, shown = emptyList(), fallback = true))
    }
}
