/*
 * Checks how resolvePluginSeasonEpisode picks season and episode. Values passed by the caller win.
 * Otherwise they are read from the id's trailing numbers: "tt1:1:2" gives 1 and 2, a tmdb id skips
 * its numeric id, a kitsu id yields only an episode, and a bare id yields nothing.
 */
package com.sysalin.tv.core.plugin

import org.junit.Assert.assertEquals
import org.junit.Test

class PluginSeasonEpisodeTest {
    @Test
    fun seasonAndEpisodeComeFromTheCallerElseTheEpisodeId() {
        assertEquals(2 to 5, resolvePluginSeasonEpisode("tt1:1:2", 2, 5))
        assertEquals(1 to 2, resolvePluginSeasonEpisode("tt1:1:2", null, null))
        assertEquals(3 to 4, resolvePluginSeasonEpisode("tmdb:99:3:4", null, null))
        // A kitsu id has one trailing number after its id, so only the episode, 7, is filled and
        // the season stays null.
        assertEquals(null to 7, resolvePluginSeasonEpisode("kitsu:11:7", null, null))
        assertEquals(null to null, resolvePluginSeasonEpisode("tt1", null, null))
        assertEquals(null to null, resolvePluginSeasonEpisode("tmdb:99", null, null))
    }
}
