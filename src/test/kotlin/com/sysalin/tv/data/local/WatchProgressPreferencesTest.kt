/*
 * Checks how watch progress for the active profile is stored and read. The raw view keeps one
 * entry per episode, the per-title view keeps one entry per title, and reads merge the recent and
 * archive lists kept in the watch_progress file.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchProgressPreferencesTest {
    private val profiles = LocalStoreTestProfiles()
    private val preferences = WatchProgressPreferences(profiles.factory, profiles.profileManager)

    /**
     * videoId joins id, season and episode, so each episode becomes a separate raw entry. For a
     * movie, season and episode appear as null in the id.
     */
    private fun progress(contentId: String, season: Int?, episode: Int?, lastWatched: Long, position: Long = 10L) =
        WatchProgress(
            contentId = contentId, contentType = if (season == null) "movie" else "series", name = contentId,
            poster = null, backdrop = null, logo = null, videoId = "$contentId:$season:$episode",
            season = season, episode = episode, episodeTitle = null,
            position = position, duration = 100L, lastWatched = lastWatched,
        )

    @Test
    fun allProgressKeepsOneEntryPerTitleNewestFirst() = runBlocking {
        // tt1 gets two entries at 500 and one at 100; tt2 gets one entry at 300.
        preferences.saveProgress(progress("tt1", 1, 9, lastWatched = 500L))
        preferences.saveProgress(progress("tt1", 2, 1, lastWatched = 500L))
        preferences.saveProgress(progress("tt1", 1, 1, lastWatched = 100L))
        preferences.saveProgress(progress("tt2", null, null, lastWatched = 300L))

        // equal lastWatched: the higher season wins
        val deduplicated = preferences.allProgress.first()
        // tt1 comes before tt2 because its newest entry is at 500 against 300, and season 2 wins
        // the tie at 500.
        assertEquals(listOf("tt1" to 2, "tt2" to null), deduplicated.map { it.contentId to it.season })
        // The raw view keeps all four entries, including the older episodes of tt1.
        assertEquals(4, preferences.allRawProgress.first().size)
        assertEquals(setOf(1 to 9, 2 to 1, 1 to 1),
            preferences.getAllEpisodeProgress("tt1", profiles.profileManager.activeProfileId.value).first().keys)
    }

    @Test
    fun theLaterWatchedEntryWinsAcrossRecentAndArchive() = runBlocking {
        val stale = progress("tt3", null, null, lastWatched = 100L, position = 10L)
        val newer = progress("tt3", null, null, lastWatched = 900L, position = 70L)
        // Both lists are written directly, with the stale copy in recent and the newer copy in
        // archive, so the winner must be chosen by lastWatched rather than by which list holds it.
        profiles.factory.get(profiles.profileManager.activeProfileId.value, "watch_progress").edit {
            it[stringPreferencesKey("recent_json")] = WatchProgressPreferences.encodeProgress(listOf(stale))
            it[stringPreferencesKey("archive_json")] = WatchProgressPreferences.encodeProgress(listOf(newer))
        }
        // Position 70 comes from the archive entry watched at 900.
        assertEquals(70L, preferences.getProgress("tt3").first()?.position)
    }
}
