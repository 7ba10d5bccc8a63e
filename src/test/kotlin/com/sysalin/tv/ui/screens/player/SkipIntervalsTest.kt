package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.data.repository.SkipInterval
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SkipIntervalsTest {

    @Test
    fun chapterIntervalsWinOverApiOnesAndThePromptHidesOnceDismissed() {
        // Chapters: a 90 s opening and 100 s of end credits become skip intervals; the episode
        // body and a 3 s "Intro" sting are left out (a named opening exists, and 3 s is noise).
        val chapters = listOf(
            PlayerChapter(0L, "Cold open"),
            PlayerChapter(60_000L, "Opening"),
            PlayerChapter(150_000L, "Episode"),
            PlayerChapter(1_300_000L, "Intro"),
            PlayerChapter(1_303_000L, "End Credits"),
        )
        val fromChapters = ChapterSkipIntervals.fromChapters(chapters, durationMs = 1_403_000L)
        assertEquals(
            listOf(
                SkipInterval(60.0, 150.0, "intro", "chapters"),
                SkipInterval(1_303.0, 1_403.0, "outro", "chapters"),
            ),
            fromChapters,
        )

        // The API's intro is replaced by the chapter one for an episode, kept for a movie.
        val api = listOf(SkipInterval(58.0, 148.0, "intro", "introdb"))
        assertEquals(fromChapters, mergeSkipIntervals(api, fromChapters))
        assertEquals(api, mergeSkipIntervals(api, fromChapters, isMovie = true))

        // The prompt shows inside an interval; once dismissed only while the controls show.
        assertTrue(isSkipIntroButtonVisible(hasInterval = true, dismissed = false, controlsVisible = false, autoHidden = false))
        assertFalse(isSkipIntroButtonVisible(hasInterval = true, dismissed = true, controlsVisible = false, autoHidden = false))
        assertTrue(isSkipIntroButtonVisible(hasInterval = true, dismissed = true, controlsVisible = true, autoHidden = false))
        assertFalse(isSkipIntroButtonVisible(hasInterval = false, dismissed = false, controlsVisible = true, autoHidden = false))
    }
}
