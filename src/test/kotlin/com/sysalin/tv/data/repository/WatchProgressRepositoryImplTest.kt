package com.sysalin.tv.data.repository

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.tracking.TrackingHistoryWriterRegistry
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.repository.MetaRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchProgressRepositoryImplTest {
    private val profiles = LocalStoreTestProfiles()
    private val preferences = WatchProgressPreferences(profiles.factory, profiles.profileManager)

    /** Every title's meta carries a poster named after it. */
    private val metaRepository = object : MetaRepository {
        override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> =
            getMetaFromAllAddons(type, id)

        override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> =
            flowOf(NetworkResult.Success(Meta(id = id, type = type, name = id, poster = "poster-$id")))
    }

    // No tracking service is selected, so the sync services, the account, TMDB and the media
    // servers are never reached.
    private val repository = WatchProgressRepositoryImpl(
        watchProgressPreferences = preferences,
        traktSettingsDataStore = TraktSettingsDataStore(profiles.factory, profiles.profileManager),
        layoutPreferenceDataStore = LayoutPreferenceDataStore(profiles.factory, profiles.profileManager),
        watchProgressSyncService = untouched(),
        watchedItemsPreferences = WatchedItemsPreferences(profiles.factory, profiles.profileManager),
        watchedItemsSyncService = untouched(),
        authManager = untouched(),
        metaRepository = metaRepository,
        tmdbService = untouched(),
        profileManager = profiles.profileManager,
        trackingProgressProviders = TrackingProgressProviderRegistry(emptySet()),
        trackingHistoryWriters = TrackingHistoryWriterRegistry(emptySet()),
        mutationStore = untouched(),
        serverWatched = untouched(),
        addonEventDispatcher = untouched(),
    )

    private fun progress(contentId: String) = WatchProgress(
        contentId = contentId, contentType = "movie", name = contentId, poster = null, backdrop = null, logo = null,
        videoId = contentId, season = null, episode = null, episodeTitle = null,
        position = 30L, duration = 100L, lastWatched = 1_000L,
    )

    @Test
    fun progressIsObservedPerProfileWithItsArtworkFilledIn() = runBlocking {
        preferences.saveProgress(progress("tt1"), profileId = 1)
        preferences.saveProgress(progress("tt2"), profileId = 2)

        profiles.profileManager.setActiveProfile(1)
        assertEquals(listOf("tt1"), repository.allProgressFlow.first().map { it.contentId })

        profiles.profileManager.setActiveProfile(2)
        val secondProfile = withTimeout(5_000) {
            repository.allProgressFlow.first { list -> list.all { it.poster != null } }
        }
        assertEquals(listOf("tt2" to "poster-tt2"), secondProfile.map { it.contentId to it.poster })
    }
}
