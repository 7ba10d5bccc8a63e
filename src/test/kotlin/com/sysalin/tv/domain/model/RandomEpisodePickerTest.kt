/*
 * Checks RandomEpisodePicker's eligibility rules and its round-based picking. Specials and unaired
 * episodes never count, and watched or finished ones count only when includeWatchedEpisodes is
 * true. Each round picks every eligible episode once, and inheritHistoryFrom carries that history
 * into a new picker.
 */
package com.sysalin.tv.domain.model

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RandomEpisodePickerTest {
    /**
     * Ids follow "show:season:number", the form find is asked for below.
     */
    private fun episode(season: Int, number: Int, released: String? = null) =
        Video(id = "show:$season:$number", title = "E$number", season = season, episode = number, released = released)

    private fun progress(season: Int, number: Int, percent: Float) = WatchProgress(
        contentId = "show", contentType = "series", name = "Show", poster = null, backdrop = null, logo = null,
        videoId = "show:$season:$number", season = season, episode = number, episodeTitle = null,
        position = 0L, duration = 0L, lastWatched = 0L, progressPercent = percent,
    )

    @Test
    fun picksEachUnwatchedEpisodeOncePerRoundAndSkipsWatchedSpecialsAndUnaired() {
        val meta = Meta(
            id = "show", type = "series", name = "Show",
            videos = listOf(
                episode(0, 1), // special
                episode(1, 1), episode(1, 2), episode(1, 3), episode(1, 4),
                episode(2, 1, released = "2999-01-01"), // not aired yet
            ),
        )
        // A fixed Random seed makes the pick sequence repeatable.
        val picker = RandomEpisodePicker(
            meta = meta,
            watchedEpisodes = setOf(1 to 1),
            episodeProgress = mapOf((1 to 2) to progress(1, 2, 95f), (1 to 3) to progress(1, 3, 40f)),
            random = Random(7),
        )

        // 1x1 marked watched, 1x2 finished; 1x3 only started.
        assertEquals(2, picker.count(includeWatchedEpisodes = false))
        // With watched episodes included the count is 1x1 to 1x4; the season 0 special and the
        // 2999 release stay out.
        assertEquals(4, picker.count(includeWatchedEpisodes = true))
        assertNull(picker.find("show:1:1", includeWatchedEpisodes = false))

        val round = List(4) { picker.pick(includeWatchedEpisodes = true)!!.id }
        assertEquals(4, round.toSet().size)
        // The next round does not start with the last pick, and a rebuilt picker keeps the history.
        val rebuilt = RandomEpisodePicker(meta, emptySet(), emptyMap(), Random(7)).apply { inheritHistoryFrom(picker) }
        val next = rebuilt.pick(includeWatchedEpisodes = true)!!.id
        assertNotEquals(round.last(), next)
    }
}
