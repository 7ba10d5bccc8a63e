/*
 * Tests WatchProgressRepositoryImpl over real per-profile preference stores, with a meta
 * repository that always answers. In one test a recording service is registered as both progress
 * provider and history writer. The test and the repository share the same preference and settings
 * objects, so whatever a test saves or selects is what the repository reads. The tests cover
 * progress seen per active profile with posters filled from meta, watched movie ids drawn from
 * finished progress and marks, and removals and marks passed on to the selected tracking service.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.tracking.TrackingHistoryItem
import com.sysalin.tv.core.tracking.TrackingHistoryWriter
import com.sysalin.tv.core.tracking.TrackingHistoryWriterRegistry
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingMutationResult
import com.sysalin.tv.core.tracking.TrackingProgressProvider
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import com.sysalin.tv.domain.repository.MetaRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class WatchProgressRepositoryImplTest {
    private val profiles = LocalStoreTestProfiles()
    /**
     * The tests save progress here and the repository reads it, keyed by profile id.
     */
    private val preferences = WatchProgressPreferences(profiles.factory, profiles.profileManager)

    /** Every title's meta carries a poster named after it. */
    private val metaRepository = object : MetaRepository {
        // Both lookups give one Success whose poster is "poster-" plus the id, so "tt2" gets
        // "poster-tt2".
        override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> =
            getMetaFromAllAddons(type, id)

        override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> =
            flowOf(NetworkResult.Success(Meta(id = id, type = type, name = id, poster = "poster-$id")))
    }

    /**
     * Shared with the repository, so setTrackingSource in a test selects the service the
     * repository uses.
     */
    private val trackingSettings = TraktSettingsDataStore(profiles.factory, profiles.profileManager)

    // Without a tracking service, the sync services, the account, TMDB and the media servers are
    // never reached.
    private fun repository(service: RecordingService? = null) = WatchProgressRepositoryImpl(
        watchProgressPreferences = preferences,
        traktSettingsDataStore = trackingSettings,
        layoutPreferenceDataStore = LayoutPreferenceDataStore(profiles.factory, profiles.profileManager),
        watchProgressSyncService = untouched(),
        watchedItemsPreferences = WatchedItemsPreferences(profiles.factory, profiles.profileManager),
        watchedItemsSyncService = untouched(),
        authManager = untouched(),
        metaRepository = metaRepository,
        tmdbService = untouched(),
        profileManager = profiles.profileManager,
        trackingProgressProviders = TrackingProgressProviderRegistry(setOfNotNull(service)),
        trackingHistoryWriters = TrackingHistoryWriterRegistry(setOfNotNull(service)),
        mutationStore = untouched(),
        serverWatched = untouched(),
        // No addon is installed, so no event is sent.
        addonEventDispatcher = AddonEventDispatcher(Retrofit.Builder().baseUrl("http://localhost/").build().create(AddonApi::class.java), FakeAddonRepository(emptyList())),
    )

    /**
     * No service here: setOfNotNull(null) is empty, so both registries are empty.
     */
    private val repository = repository()

    /** A signed-in service that reports nothing and records the playback removed and the history added. */
    private class RecordingService : TrackingProgressProvider, TrackingHistoryWriter {
        // Records every removeProgress call in order, with its season and episode.
        val removed = mutableListOf<Triple<String, Int?, Int?>>()
        // Completed by the first addToHistory; a later complete call leaves that first list in
        // place.
        val added = CompletableDeferred<List<TrackingHistoryItem>>()
        // SIMKL, the source the removal test selects.
        override val providerId = TrackingProviderId.SIMKL
        override val isAuthenticated = flowOf(true)
        override val allProgress = flowOf(emptyList<WatchProgress>())
        override val remoteProgressLoaded = flowOf(true)
        override val nextUpSeeds = flowOf(emptyList<WatchProgress>())
        override val watchedMovieIds = flowOf(emptySet<String>())
        override val watchedItems = flowOf(emptyList<WatchedItem>())
        override fun episodeProgress(contentId: String) = flowOf(emptyMap<Pair<Int, Int>, WatchProgress>())
        override fun airedEpisodeOrder(contentId: String) = flowOf(emptyList<Pair<Int, Int>>())
        override fun isWatched(contentId: String, videoId: String?, season: Int?, episode: Int?) = flowOf(false)
        override suspend fun watchedShowEpisodes() = emptyMap<String, Set<Pair<Int, Int>>>()
        override suspend fun showIdSiblings() = emptyMap<String, Set<String>>()
        override suspend fun refresh(intent: TrackingRefreshIntent) = Unit
        override suspend fun removeProgress(contentId: String, season: Int?, episode: Int?) { removed += Triple(contentId, season, episode) }
        override fun isHiddenFromProgress(contentId: String) = false
        override fun isWatchedByVideoId(videoId: String, episode: Int): Boolean? = null
        override fun applyOptimisticProgress(progress: WatchProgress, quiet: Boolean) = Unit
        override fun applyOptimisticRemoval(contentId: String, season: Int?, episode: Int?) = Unit
        override fun clearOptimistic() = Unit
        override suspend fun prepareNextUpSeed(progress: WatchProgress) = progress
        // Reports every item as changed and hands the list to the test.
        override suspend fun addToHistory(profileId: Int, items: List<TrackingHistoryItem>) =
            TrackingMutationResult(items.size).also { added.complete(items) }
        override suspend fun removeFromHistory(profileId: Int, items: List<TrackingMediaReference>) = TrackingMutationResult(0)
    }

    /**
     * 30 of 100 watched: started, not finished.
     */
    private fun progress(contentId: String) = WatchProgress(
        contentId = contentId, contentType = "movie", name = contentId, poster = null, backdrop = null, logo = null,
        videoId = contentId, season = null, episode = null, episodeTitle = null,
        position = 30L, duration = 100L, lastWatched = 1_000L,
    )

    @Test
    fun progressIsObservedPerProfileWithItsArtworkFilledIn() = runBlocking {
        // Each profile gets one title of its own.
        preferences.saveProgress(progress("tt1"), profileId = 1)
        preferences.saveProgress(progress("tt2"), profileId = 2)

        profiles.profileManager.setActiveProfile(1)
        // With profile 1 active, only its own entry is seen.
        assertEquals(listOf("tt1"), repository.allProgressFlow.first().map { it.contentId })

        profiles.profileManager.setActiveProfile(2)
        // Waits for an emission in which every item has a poster. An empty list also passes that
        // check, and the assertion below then rejects it.
        val secondProfile = withTimeout(5_000) {
            repository.allProgressFlow.first { list -> list.all { it.poster != null } }
        }
        assertEquals(listOf("tt2" to "poster-tt2"), secondProfile.map { it.contentId to it.poster })
    }

    @Test
    fun watchedMovieIdsJoinFinishedMoviesAndMarksButNotStartedOnes() = runBlocking {
        profiles.profileManager.setActiveProfile(1)
        // tt1 at 95 of 100 counts as finished, while tt3 stays at 30.
        preferences.saveProgress(progress("tt1").copy(position = 95L), profileId = 1)
        preferences.saveProgress(progress("tt3"), profileId = 1)
        repository.watchedItemsPreferences.markWatched(WatchedItem("tt2", "movie", "Two", watchedAt = 5L))
        // Expected: tt1 from its finished progress, and tt2 from its mark alone.
        repository.watchedItemsPreferences.markWatched(WatchedItem("tt3", "movie", "Three", watchedAt = 5L))
        // A started title counts as not watched even with its mark.
        assertEquals(setOf("tt1", "tt2"), withTimeout(5_000) { repository.watchedMovieIds.first() })
    }

    @Test
    fun removalAndWatchedMarksReachTheSelectedService() = runBlocking {
        profiles.profileManager.setActiveProfile(1)
        trackingSettings.setTrackingSource(TrackingProviderId.SIMKL)
        val service = RecordingService()
        val tracked = repository(service)
        preferences.saveProgress(progress("tt9900001"), profileId = 1)

        // The removal goes to the selected service with the same null season and episode, and it
        // also clears the profile's stored progress.
        tracked.removeProgress("tt9900001", null, null)
        assertEquals(listOf(Triple("tt9900001", null, null)), service.removed)
        assertEquals(emptyList<WatchProgress>(), preferences.observeAllRawProgress(1).first())

        // The mark is stored at once as pending for the provider. The history write is awaited for
        // up to five seconds, since it may arrive after reportMarkedWatched returns.
        tracked.reportMarkedWatched(listOf(WatchedItem("tt9900002", "movie", "Two", watchedAt = 5L)))
        assertEquals(setOf("tt9900002"), tracked.watchedItemsPreferences.observePendingProviderMarks(1).first())
        val added = withTimeout(5_000) { service.added.await() }
        // The service receives the mark under its IMDb id, with its watchedAt of 5.
        assertEquals(listOf("tt9900002" to 5L), added.map { it.media.ids.imdb to it.watchedAt })
    }
}
