package com.sysalin.tv.ui.screens.detail

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.ui.screens.cast.CastDetailViewModel
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseViewModel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** The pages a detail page opens: a genre's TMDB browse page and a cast member's credits. */
@RunWith(RobolectricTestRunner::class)
class DetailChildPagesTest {
    private val server = MockWebServer().apply { start() }
    private val profiles = LocalStoreTestProfiles()

    @After
    fun tearDown() = server.shutdown()

    private fun awaitUntil(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    private val api: TmdbApi by lazy {
        Retrofit.Builder()
            .baseUrl(server.url("/3/"))
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(TmdbApi::class.java)
    }

    @Test
    fun genrePageListsDiscoveredTitlesAndPagesOn() {
        server.enqueue(MockResponse().setBody("""{"page":1,"total_pages":2,"results":[{"id":7,"name":"Show A","first_air_date":"2021-03-04","poster_path":"/a.jpg"}]}"""))
        server.enqueue(MockResponse().setBody("""{"page":2,"total_pages":2,"results":[{"id":8,"name":"Show B"},{"id":7,"name":"Show A"}]}"""))
        val vm = TmdbEntityBrowseViewModel(
            profiles.context,
            TmdbMetadataService(api, TmdbService(api)),
            TmdbSettingsDataStore(profiles.factory, profiles.profileManager),
            FakeProgress(),
            WatchedSeriesStateHolder(profiles.factory, profiles.profileManager),
            untouched(),
            untouched(),
            SavedStateHandle(mapOf("entityKind" to "genre", "entityId" to "18", "entityName" to "Drama", "mediaType" to "tv")),
        )
        awaitUntil { vm.uiState.value.page == 1 }
        val first = server.takeRequest().requestUrl!!
        assertEquals("/3/discover/tv", first.encodedPath)
        assertEquals("18", first.queryParameter("with_genres"))
        assertEquals(listOf("tmdb:7"), vm.uiState.value.items.map { it.id })
        assertEquals("series", vm.uiState.value.items.single().apiType)
        assertTrue(vm.uiState.value.hasMore)

        vm.loadNextPage()
        awaitUntil { vm.uiState.value.page == 2 }
        assertEquals(listOf("tmdb:7", "tmdb:8"), vm.uiState.value.items.map { it.id })
        vm.loadNextPage()
        assertEquals(2, server.requestCount)
        assertEquals("Drama", vm.uiState.value.title)
    }

    @Test
    fun castPageGroupsCreditsByRoleAndDropsThanks() {
        server.enqueue(
            MockResponse().setBody(
                """{"id":42,"name":"Ann","biography":"Bio","profile_path":"/ann.jpg","known_for_department":"Directing",
                "combined_credits":{"cast":[{"id":1,"media_type":"movie","title":"Film","release_date":"2001-01-01"}],
                "crew":[{"id":2,"media_type":"tv","name":"Show","first_air_date":"2010-01-01","job":"Director"},
                {"id":3,"media_type":"movie","title":"Other","release_date":"2005-01-01","job":"Thanks"}]}}"""
            )
        )
        val vm = CastDetailViewModel(
            profiles.context,
            TmdbMetadataService(api, TmdbService(api)),
            TmdbSettingsDataStore(profiles.factory, profiles.profileManager),
            FakeProgress(),
            WatchedSeriesStateHolder(profiles.factory, profiles.profileManager),
            untouched(),
            untouched(),
            SavedStateHandle(mapOf("personId" to "42", "name" to "Ann")),
        )
        awaitUntil { !vm.uiState.value.isLoading }
        assertEquals("/3/person/42", server.takeRequest().requestUrl!!.encodedPath)
        val groups = vm.uiState.value.roleGroups
        // Directing is the known-for department, so it comes first; the thanks credit is dropped.
        assertEquals(listOf("DIRECTOR" to listOf("tmdb:2"), "ACTOR" to listOf("tmdb:1")), groups.map { g -> g.role to g.items.map { it.id } })
        assertEquals("https://image.tmdb.org/t/p/w300/ann.jpg", vm.uiState.value.photo)
    }
}
