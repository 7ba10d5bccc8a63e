package com.sysalin.tv.data.repository

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.simkl.SimklApiConfiguration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkipIntroRepositoryTest {
    private val server = MockWebServer()
    private val profiles = LocalStoreTestProfiles()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun intervalsComeFromTheSourcesInPriorityOrder() = runBlocking {
        server.routes(
            "/simkl/search/id?mal=21" to json("""[{"type":"anime","ids":{"simkl":39687}}]"""),
            "/simkl/anime/39687" to json("""{"ids":{"simkl":39687,"mal":"21","anilist":"2100"}}"""),
            "/aniskip/v2/skip-times/21/5" to json(
                """{"found":true,"results":[
                  {"interval":{"startTime":90.0,"endTime":180.0},"skipType":"op"},
                  {"interval":{"startTime":1300.0,"endTime":1390.0},"skipType":"ed"}]}""",
            ),
            // AnimeSkip marks where segments start: recap 0-60, intro 85-175 (AniSkip's wins).
            "/animeskip/graphql" to json(
                """{"data":{"findShowsByExternalId":[{"id":"s1","episodes":[{"number":"5","baseDuration":1420.0,
                  "timestamps":[{"at":0.0,"type":{"name":"Recap"}},{"at":60.0,"type":{"name":"Canon"}},
                  {"at":85.0,"type":{"name":"Intro"}},{"at":175.0,"type":{"name":"Canon"}}]}]}]}}""",
            ),
        )
        profiles.factory.get(profiles.profileManager.activeProfileId.value, "anime_skip")
            .edit { it[stringPreferencesKey("client_id")] = "test-client" }
        val repository = SkipIntroRepository(
            introDbApi = localApi(server, "/introdb/"),
            aniSkipApi = localApi(server, "/aniskip/"),
            animeSkipApi = localApi(server, "/animeskip/"),
            simklResolver = SimklIdResolver(OkHttpClient(), SimklApiConfiguration(server.url("/simkl").toString(), "id")),
            animeSkipSettingsDataStore = AnimeSkipSettingsDataStore(profiles.factory, profiles.profileManager),
            tmdbService = TmdbService(localApi(server, "/tmdb/")),
        )

        val intervals = repository.getSkipIntervalsForMal("21", 5)

        assertEquals(
            listOf(Triple("recap", 0.0, "animeskip"), Triple("op", 90.0, "aniskip"), Triple("ed", 1300.0, "aniskip")),
            intervals.map { Triple(it.type, it.startTime, it.provider) },
        )
        // Cached per MAL episode: asking again makes no request.
        val requests = server.requestCount
        assertEquals(intervals, repository.getSkipIntervalsForMal("21", 5))
        assertEquals(requests, server.requestCount)

        // IntroDB (off here: the build has no key) outranks both for a segment it has.
        val introDb = listOf(SkipInterval(80.0, 170.0, "intro", "introdb"))
        val merged = mergeByPriority(
            introDb,
            intervals.filter { it.provider == "aniskip" },
            intervals.filter { it.provider == "animeskip" },
        )
        assertEquals(
            listOf("recap" to "animeskip", "intro" to "introdb", "ed" to "aniskip"),
            merged.map { it.type to it.provider },
        )
    }
}
