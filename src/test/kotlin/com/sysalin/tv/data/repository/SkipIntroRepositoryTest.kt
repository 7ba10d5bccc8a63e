package com.sysalin.tv.data.repository

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.stubs.server.LocalServers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Skip intervals of an anime from the local AniSkip, Simkl and AnimeSkip (LocalServers). */
@RunWith(RobolectricTestRunner::class)
class SkipIntroRepositoryTest {
    private val profiles = LocalStoreTestProfiles()

    @After
    fun tearDown() = LocalServers.stop()

    /** [aniSkip] is the service AniSkip is asked at. */
    private fun repository(aniSkip: String) = SkipIntroRepository(
        introDbApi = localApi("introdb"),
        aniSkipApi = localApi(aniSkip),
        animeSkipApi = localApi("animeskip"),
        simklResolver = SimklIdResolver(OkHttpClient(), NetworkModule.provideSimklApiConfiguration()),
        animeSkipSettingsDataStore = AnimeSkipSettingsDataStore(profiles.factory, profiles.profileManager),
        tmdbService = TmdbService(localApi("tmdb")),
    )

    private fun List<SkipInterval>.seen() = map { Triple(it.type, it.startTime, it.provider) }

    @Test
    fun intervalsComeFromTheSourcesInPriorityOrder() = runBlocking {
        LocalServers.start()
        profiles.factory.get(profiles.profileManager.activeProfileId.value, "anime_skip")
            .edit { it[stringPreferencesKey("client_id")] = "test-client" }
        val repository = repository("aniskip")

        // "Fox at the Window" (MAL 99007): AniSkip and AnimeSkip both have its intro and credits; AniSkip's win.
        val intervals = repository.getSkipIntervalsForMal("99007", 1)
        assertEquals(listOf(Triple("op", 0.0, "aniskip"), Triple("ed", 5.0, "aniskip")), intervals.seen())

        // Where AniSkip has nothing (here no AniSkip at all), AnimeSkip's marks, found by the AniList
        // id Simkl gives for the MAL id, fill in.
        val animeSkip = repository("no-aniskip").getSkipIntervalsForMal("99007", 1)
        assertEquals(listOf(Triple("op", 0.0, "animeskip"), Triple("ed", 5.0, "animeskip")), animeSkip.seen())

        // Cached per MAL episode: with the servers gone the answer is the same.
        LocalServers.stop()
        assertEquals(intervals, repository.getSkipIntervalsForMal("99007", 1))

        // IntroDB (off here: the build has no key) outranks both for a segment it has.
        val introDb = listOf(SkipInterval(0.0, 1.1, "intro", "introdb"))
        assertEquals(
            listOf("intro" to "introdb", "ed" to "aniskip"),
            mergeByPriority(introDb, intervals, animeSkip).map { it.type to it.provider },
        )
    }

    @Test
    fun aKitsuEpisodeIsAskedOfIntroDbInItsTvdbNumbering() = runBlocking {
        LocalServers.start()
        // As a build with an IntroDB key (this one has none).
        val repository = repository("aniskip").apply {
            SkipIntroRepository::class.java.getDeclaredField("introDbConfigured").apply { isAccessible = true }.setBoolean(this@apply, true)
        }

        // "Signal Tower" (Kitsu 44101, TVDB 770101) has seasons of 4 and 3 episodes: Kitsu episode 6 is S2E2.
        val intervals = repository.getSkipIntervalsForKitsu("44101", 6, imdbId = null, imdbSeason = null, imdbEpisode = null)
        assertEquals(setOf("recap", "intro", "outro"), intervals.filter { it.provider == "introdb" }.map { it.type }.toSet())

        // Episode 8 is past the last: no season, so IntroDB is not asked (and the show has no AniSkip or AnimeSkip).
        assertEquals(emptyList<SkipInterval>(), repository.getSkipIntervalsForKitsu("44101", 8, null, null, null))
    }
}
