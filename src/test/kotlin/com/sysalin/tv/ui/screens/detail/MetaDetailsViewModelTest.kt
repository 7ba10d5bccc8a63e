/*
 * Runs MetaDetailsViewModel against meta and progress repositories held in memory, profile-backed
 * preference stores, and local HTTP servers for TMDB, episode ratings, trailers and Trakt. Each
 * test builds one or more view models through viewModel(), which passes the route arguments in a
 * SavedStateHandle, then polls uiState with awaitUntil until the loaded values appear. Watched
 * marks, shuffle settings, layout and library source go through the stores held in fields, so what
 * one view model writes, a second one built in the same test reads.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.lifecycle.SavedStateHandle
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.player.EpisodeShufflePlayback
import com.sysalin.tv.core.tmdb.TmdbCollectionSourceResolver
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore
import com.sysalin.tv.data.local.LibraryPreferences
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.repository.TraktAuthService
import com.sysalin.tv.data.repository.TraktLibraryService
import com.sysalin.tv.data.repository.TraktTrackingLibraryProvider
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.trailer.InAppYouTubeExtractor
import com.sysalin.tv.data.trailer.TrailerService
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.domain.model.MetaCompany
import com.sysalin.tv.stubs.server.LocalServers
import org.junit.After
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.EpisodeShuffleStore
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.data.repository.ImdbEpisodeRatingsRepository
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.domain.model.DetailImdbRatingsVisibility
import com.sysalin.tv.domain.model.EpisodeShuffle
import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import com.sysalin.tv.domain.repository.MetaRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetaDetailsViewModelTest {

    /**
     * Records the arguments of each all-addons request and answers with Loading, then with Success
     * carrying the given meta or, when that is null, with an error naming the id; the
     * primary-addon call throws if reached.
     */
    private class FakeMeta(private val meta: Meta?) : MetaRepository {
        var requested: Triple<String, String, String?>? = null
        override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> = error("unused")
        override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> {
            requested = Triple(type, id, sourceAddonBaseUrl)
            return flowOf(NetworkResult.Loading, meta?.let { NetworkResult.Success(it) } ?: NetworkResult.Error("no addon serves $id"))
        }
    }

    /**
     * JUnit builds a new test instance for each method, so each test gets its own profiles and
     * stores; viewModel and EpisodeShufflePlayback share these same instances.
     */
    private val profiles = LocalStoreTestProfiles()
    private val layout = LayoutPreferenceDataStore(profiles.factory, profiles.profileManager)
    private val watched = WatchedItemsPreferences(profiles.factory, profiles.profileManager)
    private val shuffleStore = EpisodeShuffleStore(profiles.factory, profiles.profileManager, layout)
    private val library = LibraryPreferences(profiles.factory, profiles.profileManager)

    /**
     * The servers start when the instance is built, before any test body, and tearDown stops them
     * after each test.
     */
    init {
        LocalServers.start()
    }

    @After
    fun tearDown() = LocalServers.stop()

    /**
     * Built on first use, which comes after init has started the servers.
     */
    private val tmdb: TmdbApi by lazy { localApi("tmdb") }

    /**
     * progress defaults to an in-memory repository whose watched marks are the shared store's, so
     * marks written through watched reach the view model. The SavedStateHandle holds the route's
     * type, id and addon base URL; the first test checks that all three reach the meta request.
     */
    private fun viewModel(
        type: String, id: String, meta: Meta?, progress: FakeProgress = FakeProgress(marks = watched.allItems), metaRepository: FakeMeta = FakeMeta(meta),
        trailerService: TrailerService = untouched(), libraryProviders: TrackingLibraryProviderRegistry = TrackingLibraryProviderRegistry(emptySet()),
    ) =
        MetaDetailsViewModel(
            profiles.context, metaRepository, TmdbSettingsDataStore(profiles.factory, profiles.profileManager), TmdbService(tmdb),
            TmdbMetadataService(tmdb, TmdbService(tmdb)),
            TmdbCollectionSourceResolver(TmdbMetadataService(tmdb, TmdbService(tmdb)), TmdbSettingsDataStore(profiles.factory, profiles.profileManager)),
            ImdbEpisodeRatingsRepository(localApi("imdbratings"), localApi("seriesgraph")),
            untouched(), untouched(),
            UnusedLibrary, progress, watched, trailerService, untouched(), untouched(), untouched(), untouched(), untouched(),
            untouched(), untouched(), layout, shuffleStore, EpisodeShuffle(), untouched(), profiles.profileManager,
            MetaDetailsSessionState(), untouched(), untouched(), library, libraryProviders,
            SavedStateHandle(mapOf("type" to type, "id" to id, "addonBaseUrl" to "http://127.0.0.1:1/addon")),
        )


    /**
     * Ids follow tt1:season:episode, and the release date is that day of January 2020, e.g.
     * episode 2 gives 2020-01-02.
     */
    private fun episode(season: Int, episode: Int) = Video(id = "tt1:$season:$episode", title = "Episode $episode", season = season, episode = episode, released = "2020-01-0$episode")

    @Test
    fun seriesShowsSeasonsEpisodesAndWatchedMarksAndMovesNextUpOn() {
        // Episodes come out of order, with a season 0 entry and an S2E2 released in 2999, to check
        // sorting, season order and the unaired rule.
        val meta = Meta(
            id = "tt1", type = "series", name = "Show",
            videos = listOf(episode(1, 2), episode(1, 1), episode(2, 1), episode(0, 1), Video(id = "tt1:2:2", title = "Soon", season = 2, episode = 2, released = "2999-01-01")),
        )
        // S1E1 is marked watched in the store before the view model is built.
        runBlocking { watched.markWatched(WatchedItem("tt1", "series", "Show", 1, 1, 1L)) }
        val repository = FakeMeta(meta)
        val vm = viewModel("series", "tt1", meta, metaRepository = repository)

        // Meta and watched marks load separately, so the wait covers both.
        awaitUntil { vm.uiState.value.meta != null && (1 to 1) in vm.uiState.value.watchedEpisodes }
        val state = vm.uiState.value
        assertEquals(Triple("series", "tt1", "http://127.0.0.1:1/addon"), repository.requested)
        // Season 0 comes after the numbered seasons, and season 1's episodes are sorted by number
        // though listed 2 then 1.
        assertEquals(listOf(1, 2, 0), state.seasons)
        assertEquals(listOf("tt1:1:1", "tt1:1:2"), state.episodesForSeason.map { it.id })
        // With S1E1 watched, S1E2 is the next episode.
        assertEquals("tt1:1:2", state.nextToWatch?.nextVideoId)

        // Watching S1E2 moves next-up to the next season; the unaired S2E2 is never next.
        vm.toggleEpisodeWatched(episode(1, 2))
        awaitUntil { vm.uiState.value.nextToWatch?.nextVideoId == "tt1:2:1" }
        vm.toggleEpisodeWatched(episode(2, 1))
        awaitUntil { (2 to 1) in vm.uiState.value.watchedEpisodes }
        assertNull(vm.uiState.value.nextToWatch)

        // Season 2's list includes the unaired S2E2, even though it is never next.
        vm.selectSeason(2)
        assertEquals(listOf("tt1:2:1", "tt1:2:2"), vm.uiState.value.episodesForSeason.map { it.id })
        // 7 is not among the seasons, so the selection stays at 2.
        vm.selectSeason(7)
        assertEquals(2, vm.uiState.value.selectedSeason)

        // The shuffle settings saved from the shuffle dialog are the profile's: the page opened again has them.
        runOffMain { assertTrue(vm.saveShuffleSettings(EpisodeShuffleSettings(includeWatched = true))) }
        // A second view model for the same show, built after the save, reads the saved setting
        // through the shared shuffleStore.
        val again = viewModel("series", "tt1", meta)
        awaitUntil { again.uiState.value.shuffleSettings.includeWatched }
    }

    @Test
    fun aShowStartedFromTheShuffleDialogPlaysOnWithAnEpisodeNotYetWatched() = runOffMain {
        val meta = Meta(id = "tt1", type = "series", name = "Show", videos = listOf(episode(1, 1), episode(1, 2), episode(1, 3)))
        // The playback helper reads settings from shuffleStore and marks from watched; its
        // progress repository is empty.
        val playback = EpisodeShufflePlayback(shuffleStore, EpisodeShuffle(), FakeProgress(), watched, profiles.profileManager)
        // Not started from the shuffle dialog: the show plays on in order.
        assertNull(playback.nextEpisode(meta, "tt1:1:1"))
        // Only S1E2 is marked, and the saved setting turns on reshuffle for tt1. After that, the
        // episode following S1E1 is S1E3, the one episode neither just played nor watched.
        watched.markWatched(WatchedItem("tt1", "series", "Show", 1, 2, 1L))
        shuffleStore.saveSettings("tt1", EpisodeShuffleSettings(reshuffleOnLaunch = true))
        assertEquals("tt1:1:3", playback.nextEpisode(meta, "tt1:1:1")?.id)
    }

    @Test
    fun movieTakesItsProgressAndSettingsAndAFailedLoadShowsTheError() {
        // Two seasonless entries for tt9 have lastWatched 5 and 9; the view model must show the
        // one at 9, the newest.
        val progress = FakeProgress(
            listOf(
                WatchProgress("tt9", "movie", "Film", null, null, null, "tt9", null, null, null, 10, 100, 5L),
                WatchProgress("tt9", "movie", "Film", null, null, null, "tt9", null, null, null, 40, 100, 9L),
            ),
            watched.allItems,
        )
        val vm = viewModel("movie", "tt9", Meta(id = "tt9", type = "movie", name = "Film"), progress)
        // Set after the view model is built, so the state follows later layout changes, not only
        // the value at start.
        runBlocking { layout.setDetailImdbRatingsVisibility(DetailImdbRatingsVisibility.HIDE) }
        awaitUntil {
            vm.uiState.value.movieProgress?.lastWatched == 9L &&
                vm.uiState.value.detailImdbRatingsVisibility == DetailImdbRatingsVisibility.HIDE
        }
        assertEquals(emptyList<Int>(), vm.uiState.value.seasons)

        // Toggling a movie with no watched mark sets isMovieWatched.
        vm.toggleMovieWatched()
        awaitUntil { vm.uiState.value.isMovieWatched }

        // A null meta makes FakeMeta emit its error, which the state carries word for word, with
        // no meta.
        val failed = viewModel("movie", "tt0", null)
        awaitUntil { failed.uiState.value.error != null }
        assertEquals("no addon serves tt0", failed.uiState.value.error)
        assertNull(failed.uiState.value.meta)
    }

    @Test
    fun seriesEpisodesTakeTheirImdbRatings() {
        // The local ratings servers answer for tt9900101; ratings are keyed by the season and
        // episode pair.
        val series = viewModel("series", "tt9900101", Meta(id = "tt9900101", type = "series", name = "Signal Tower", videos = listOf(episode(1, 1), episode(1, 2), episode(2, 1))))
        awaitUntil { series.uiState.value.episodeRatings.isNotEmpty() }
        assertEquals(7.8, series.uiState.value.episodeRatings[1 to 1])
        assertEquals(8.1, series.uiState.value.episodeRatings[1 to 2])
        assertEquals(8.0, series.uiState.value.episodeRatings[2 to 1])
    }

    @Test
    fun tmdbFillsTheCastAndCompaniesTheAddonLeavesOut() {
        // The addon metas carry no cast or companies, so whatever the state ends up with came from
        // TMDB.
        val movie = viewModel("movie", "tt9900004", Meta(id = "tt9900004", type = "movie", name = "The Orchard Year"))
        val series = viewModel("series", "tt9900101", Meta(id = "tt9900101", type = "series", name = "Signal Tower", videos = listOf(episode(1, 1))))
        // Both view models load at once; the wait ends when the movie has companies and the series
        // has networks.
        awaitUntil { movie.uiState.value.meta?.productionCompanies?.isNotEmpty() == true && series.uiState.value.meta?.networks?.isNotEmpty() == true }
        val meta = movie.uiState.value.meta!!
        assertEquals(listOf("Meadow Reel Pictures"), meta.productionCompanies.map { it.name })
        assertEquals(660000, meta.productionCompanies.single().tmdbId)
        assertEquals(true, meta.castMembers.isNotEmpty() && meta.castMembers.all { it.tmdbId != null })
        assertEquals(listOf(MetaCompany("Relay One", "https://image.tmdb.org/t/p/w300/company-660002.png", 660002)), series.uiState.value.meta!!.networks)
        // For this film the collection list stays empty.
        assertEquals(emptyList<Any>(), movie.uiState.value.collection)
    }

    @Test
    fun aFilmOfATmdbCollectionListsTheCollectionsFilms() {
        // The first film of a two-film collection; the list includes the film itself, in
        // collection order.
        val movie = viewModel("movie", "tt9900001", Meta(id = "tt9900001", type = "movie", name = "The Lighthouse Keeper"))
        awaitUntil { movie.uiState.value.collection.isNotEmpty() }
        assertEquals(listOf("tmdb:990001" to "The Lighthouse Keeper", "tmdb:990005" to "Static Bloom"), movie.uiState.value.collection.map { it.id to it.name })
        // Named without the word "Collection" (khCollectionTitle).
        assertEquals(true, movie.uiState.value.collectionTitle?.startsWith("Ines Varga: "))
    }

    @Test
    fun aTitlesYouTubeTrailerIsFoundAndPlaysFromTheExtractedStream() {
        // A real TrailerService over the local trailers API and TMDB, with a YouTube extractor on
        // a plain OkHttpClient.
        val trailers = TrailerService(
            localApi("trailers"), tmdb, InAppYouTubeExtractor(OkHttpClient()), TmdbSettingsDataStore(profiles.factory, profiles.profileManager), TmdbService(tmdb), untouched(),
        )
        val movie = viewModel("movie", "tt9900005", Meta(id = "tt9900005", type = "movie", name = "Static Bloom"), trailerService = trailers)
        // The title gets two trailers: a YouTube one and a direct link to a WAV file.
        awaitUntil { movie.uiState.value.meta?.trailers.orEmpty().size == 2 }
        val (youtube, link) = movie.uiState.value.meta!!.trailers
        assertEquals("StaticBloom", youtube.source)
        assertEquals(true, link.source.endsWith("/addons/files/media/tt9900005.wav"))
        // trailerStream is set only after extraction finishes, hence the wait.
        movie.playTrailer(youtube)
        awaitUntil { movie.uiState.value.trailerStream != null }
        // The YouTube stand-in gives the picture (the WAV under ?part=video) apart from the sound.
        assertEquals(link.source + "?part=video", movie.uiState.value.trailerStream!!.videoUrl)
        assertEquals(link.source, movie.uiState.value.trailerStream!!.audioUrl)
    }

    @Test
    fun aShortOverviewGivesWayToTheTitlesWikipediaPlot() {
        // The addon's one-sentence description gives way to the longer plot the local servers
        // return for this title; the test waits for its opening words.
        val movie = viewModel("movie", "tt9900005", Meta(id = "tt9900005", type = "movie", name = "Static Bloom", description = "A radio astronomer hears a garden growing."))
        awaitUntil { movie.uiState.value.meta?.description?.startsWith("Радиоастроном Лея") == true }
    }

    @Test
    fun withTraktAsTheLibrarySourceTheLibraryButtonWorksOnTraktsWatchlist() {
        // One OkHttpClient serves both the Trakt API stack and the approval request below.
        val http = OkHttpClient()
        val api = NetworkModule.provideTraktApi(NetworkModule.provideTraktRetrofit(NetworkModule.provideTraktOkHttpClient(http), NetworkModule.provideMoshi()))
        val authData = TraktAuthDataStore(profiles.factory, profiles.profileManager)
        val auth = TraktAuthService(profiles.context, api, authData, AuthSessionNoticeDataStore(profiles.context))
        // The provider reads the same auth store the auth service signs into.
        val trakt = TraktTrackingLibraryProvider(TraktLibraryService(profiles.context, api, auth), authData)
        runOffMain {
            // Signed in to the local Trakt (the code approved on its verification page), the title on its watchlist.
            val code = auth.startDeviceAuth()
            // Opening the verification URL with the user code as a query parameter approves the
            // device; the response is closed at once, since only the request matters.
            http.newCall(Request.Builder().url(code.verificationUrl.toHttpUrl().newBuilder().addQueryParameter("code", code.userCode).build()).build()).execute().close()
            // Polling after approval completes the sign-in.
            auth.pollDeviceAuth(code)
            // With the source set to Trakt and the title already on the watchlist, the view model
            // should open with isInLibrary true.
            library.setLibrarySourceMode(LibrarySourceMode.TRAKT)
            trakt.addToWatchlist(LibraryEntryInput(itemId = "tt9900005", type = "movie", title = "Static Bloom"))
        }
        val meta = Meta(id = "tt9900005", type = "movie", name = "Static Bloom")
        // The registry holds only the Trakt provider; the default used elsewhere is empty.
        val movie = viewModel("movie", "tt9900005", meta, libraryProviders = TrackingLibraryProviderRegistry(setOf(trakt)))
        awaitUntil { movie.uiState.value.librarySourceMode == LibrarySourceMode.TRAKT && movie.uiState.value.isInLibrary }

        // The Library button takes the title off Trakt's watchlist, and pressed again puts it back.
        movie.toggleLibrary(meta)
        awaitUntil { !movie.uiState.value.isInLibrary }
        movie.toggleLibrary(meta)
        awaitUntil { movie.uiState.value.isInLibrary }
        // Read back from Trakt directly: after a remove and an add, the watchlist holds the title
        // exactly once.
        var watchlist = emptyList<String>()
        runOffMain { watchlist = trakt.listItems(TraktLibraryService.WATCHLIST_KEY).map { it.id } }
        assertEquals(listOf("tt9900005"), watchlist)
    }
}
