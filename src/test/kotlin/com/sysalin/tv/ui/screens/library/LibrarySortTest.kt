/*
 * Checks the order and content of LibraryViewModel's entries under Robolectric. A fake tracking
 * provider supplies a ranked watchlist that the view model sorts by rank or by title. The app's
 * own library keeps its adding order, and a second toggle removes an entry. A debrid key's cloud
 * files are listed, and one of them opens as the playback session. Each test builds the view model
 * over a LibraryRepositoryImpl on the shared test profile, then polls its uiState with awaitUntil,
 * which drives the main looper where the view model's work runs.
 */
package com.sysalin.tv.ui.screens.library

import android.os.Looper
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore
import com.sysalin.tv.core.cloud.CloudLibraryRepository
import com.sysalin.tv.core.cloud.PremiumizeCloudLibraryProviderApi
import com.sysalin.tv.core.cloud.TorboxCloudLibraryProviderApi
import com.sysalin.tv.core.tracking.TrackingLibraryProvider
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.LibraryPreferences
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.data.repository.AddonEventDispatcher
import com.sysalin.tv.data.repository.FakeAddonRepository
import com.sysalin.tv.data.repository.LibraryRepositoryImpl
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.data.repository.testAddon
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.data.repository.unused
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.LibraryListTab
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.stubs.server.LocalServers
import java.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class LibrarySortTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets fresh profiles. The
     * preferences, the debrid store and the repositories all share them, so they read and write
     * the same profile's data.
     */
    private val profiles = LocalStoreTestProfiles()

    /** A Trakt watchlist whose titles come in list order: ranks 1..4. */
    private val watchlist = listOf(
        LibraryEntry(id = "b", type = "movie", name = "The Matrix", traktRank = 1),
        LibraryEntry(id = "a", type = "movie", name = "Élan", traktRank = 2),
        LibraryEntry(id = "c", type = "movie", name = "avatar", traktRank = 3),
        LibraryEntry(id = "d", type = "movie", name = "Zodiac"),
    )

    /**
     * The provider reports itself signed in and offers one EXTERNAL tab keyed "watchlist"; its
     * add, remove and refresh calls do nothing.
     */
    private val trakt = object : TrackingLibraryProvider {
        override val providerId = TrackingProviderId.TRAKT
        override val isAuthenticated: Flow<Boolean> = flowOf(true)
        override val listTabs = flowOf(listOf(LibraryListTab(key = "watchlist", title = "Watchlist", type = LibraryListTab.Type.EXTERNAL)))
        // The items come back in a new random order on each call, so the order the view model
        // shows can only come from its own sorting, never from the fetch order.
        override suspend fun listItems(tabKey: String) = watchlist.shuffled()
        override suspend fun addToWatchlist(item: LibraryEntryInput) = Unit
        override suspend fun removeFromWatchlist(item: LibraryEntryInput) = Unit
        override suspend fun refresh() = Unit
    }


    /**
     * The loop runs at most 300 rounds. Each round advances the main looper's clock by 10 ms and
     * runs what falls due, then checks the condition. A 1 ms real sleep between rounds lets work
     * on other threads move on. That allows up to 300 × 10 ms = 3 s of looper time before the wait
     * fails.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(1)
        }
        // Throwing here, rather than returning, makes a test fail at the wait itself instead of at
        // a later, less telling assertion.
        throw AssertionError("condition not reached")
    }

    /** The app's own library (a profile starts on it, so the view model reads it until the source is known). */
    private fun ownLibrary(preferences: LibraryPreferences, events: AddonEventDispatcher = untouched()) = LibraryRepositoryImpl(
        profiles.context, preferences, untouched(), untouched(), untouched(), unused(),
        TrackingLibraryProviderRegistry(emptySet()), profiles.profileManager, events,
    )

    /**
     * This runs after every test, including those that never start LocalServers. The cloud test
     * also stops them in its own finally, so stop runs twice for that test.
     */
    @After
    fun tearDown() = LocalServers.stop()

    /**
     * The cloudLibrary helper reads the debrid keys from this store. A test that needs the cloud
     * library writes its key here before building the repository.
     */
    private val debrid = DebridSettingsDataStore(profiles.factory, profiles.profileManager)

    /** The cloud library of the profile's debrid keys (none set: it stays off). */
    private fun cloudLibrary(
        torbox: TorboxCloudLibraryProviderApi = untouched(),
        premiumize: PremiumizeCloudLibraryProviderApi = untouched(),
    ) = CloudLibraryRepository(debrid, torbox, premiumize)

    @Test
    fun withAPremiumizeKeyTheCloudFilesAreListedAndOneOpensAsTheSession() {
        val url = LocalServers.start()
        try {
            runBlocking { debrid.settings.first(); debrid.setPremiumizeApiKey("key") }
            val session = CloudLibraryPlaybackSessionStore()
            val preferences = LibraryPreferences(profiles.factory, profiles.profileManager)
            // Both provider APIs point at the local servers through localApi, but only the
            // Premiumize key is set on the profile.
            val cloud = cloudLibrary(TorboxCloudLibraryProviderApi(debrid, localApi("torbox")), PremiumizeCloudLibraryProviderApi(debrid, localApi("premiumize")))
            val viewModel = LibraryViewModel(
                ownLibrary(preferences), cloud, session, untouched(), untouched(), unused(), untouched(), untouched(),
                preferences, untouched(), TrackingLibraryProviderRegistry(emptySet()), unused(), untouched(),
                profiles.profileManager, untouched(), profiles.context,
            )

            // The local Premiumize account holds the catalogue's movies: the seven listed and the 60 reels.
            awaitUntil { viewModel.uiState.value.cloudFiles?.size == 67 }
            // The test picks one known file by name, because the position of a file in the list is
            // not what is under test.
            val file = viewModel.uiState.value.cloudFiles!!.first { it.name == "Paper Planets (2021).mkv" }
            var opened: String? = null
            // playCloudFile reports the playable URL through its callback, possibly after work on
            // the looper, which is why the next line waits for it.
            viewModel.playCloudFile(file) { opened = it }
            awaitUntil { opened != null }
            // The opened URL is the local addon's media file under the url returned by
            // LocalServers, and the session store now holds the file that was played.
            assertEquals("$url/addons/files/media/tt9900002.wav", opened)
            assertEquals(file, session.current)
        } finally {
            LocalServers.stop()
        }
    }

    @Test
    fun watchlistSortsByListOrderThenByTitleIgnoringArticlesAndAccents() {
        val preferences = LibraryPreferences(profiles.factory, profiles.profileManager)
        // The source mode is written before the view model exists, so from its first load it reads
        // the watchlist tab through the registry that holds the fake provider.
        runBlocking { preferences.setLibrarySourceMode(LibrarySourceMode.TRAKT) }
        val viewModel = LibraryViewModel(
            ownLibrary(preferences), cloudLibrary(), untouched(), untouched(), untouched(), unused(), untouched(), untouched(),
            preferences, untouched(), TrackingLibraryProviderRegistry(setOf(trakt)), unused(), untouched(),
            profiles.profileManager, untouched(), profiles.context,
        )
        // This is a lambda, so every call reads the current uiState rather than a snapshot taken
        // once.
        val ids = { viewModel.uiState.value.entries.map { it.id } }

        // The list's own order first; an entry without a rank goes last.
        awaitUntil { ids().size == 4 }
        // Ranks 1, 2 and 3 give b, a, c. Entry d has no traktRank, so it comes last.
        assertEquals(listOf("b", "a", "c", "d"), ids())

        // The assertion follows at once with no wait, so the new sort mode must already be
        // reflected in uiState when setSortMode returns.
        viewModel.setSortMode(LibrarySortMode.TITLE_ASCENDING)
        assertEquals(listOf("c", "a", "b", "d"), ids()) // avatar, Élan, (The) Matrix, Zodiac
        viewModel.setSortMode(LibrarySortMode.TITLE_DESCENDING)
        // Descending is the exact reverse of the title order. The rank-less d now comes first, so
        // "no rank goes last" applies only to list order.
        assertEquals(listOf("d", "b", "a", "c"), ids())
    }

    @Test
    fun titlesAddedToTheOwnLibraryShowInTheOrderOfAddingAndLeaveWhenToggledAgain() {
        val preferences = LibraryPreferences(profiles.factory, profiles.profileManager)
        // The tracking addon of the local servers (it declares `library`) hears each add and removal.
        val url = LocalServers.start()
        // Retrofit requires a base URL that ends in "/", hence the added slash.
        val api = Retrofit.Builder().baseUrl("$url/").build().create(AddonApi::class.java)
        // The events of this repository go to a single addon, "tracker", which declares the
        // "library" resource. Its address on the local servers records each call.
        val repository = ownLibrary(preferences, AddonEventDispatcher(api, FakeAddonRepository(listOf(testAddon("tracker", "$url/tracker", "library")))))
        runBlocking {
            // The toggles go Zodiac, Gone, Avatar, then Gone again. The second toggle of g removes
            // it, leaving z and a in the order they were added.
            for ((id, title) in listOf("z" to "Zodiac", "g" to "Gone", "a" to "Avatar", "g" to "Gone")) {
                repository.toggleLibrary(LibraryEntryInput(itemId = id, type = "movie", title = title))
            }
        }
        val viewModel = LibraryViewModel(
            repository, cloudLibrary(), untouched(), untouched(), untouched(), unused(), untouched(), untouched(),
            preferences, untouched(), TrackingLibraryProviderRegistry(emptySet()), unused(), untouched(),
            profiles.profileManager, untouched(), profiles.context,
        )
        val ids = { viewModel.uiState.value.entries.map { it.id } }

        awaitUntil { ids().size == 2 }
        // With the default sort the entries follow adding order, so z comes before a even though
        // "Avatar" sorts first by title.
        assertEquals(listOf("z", "a"), ids())
        viewModel.setSortMode(LibrarySortMode.TITLE_ASCENDING)
        assertEquals(listOf("a", "z"), ids())
        // The four events are three adds and one removal. They can reach the server after the
        // toggles have returned, so the test waits for all four before comparing.
        awaitUntil { LocalServers.trackerEvents().size == 4 }
        assertEquals(
            listOf("z", "g", "a").map { "library movie $it action=libraryAdd" } + "library movie g action=libraryRemove",
            LocalServers.trackerEvents(),
        )
    }
}
