package com.sysalin.tv.core.tracking

import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.StartupSyncService
import com.sysalin.tv.core.sync.WatchedItemsSyncService
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Which service (or none: local progress) the active profile's progress, watched state and
 * library come from, and the switch between them.
 */
@Singleton
class TrackingSourceController @Inject constructor(
    private val settingsDataStore: TraktSettingsDataStore,
    private val progressProviders: TrackingProgressProviderRegistry,
    private val libraryProviders: TrackingLibraryProviderRegistry,
    private val startupSyncService: StartupSyncService,
    private val watchedItemsPreferences: WatchedItemsPreferences,
    @Suppress("UNUSED_PARAMETER") watchProgressPreferences: WatchProgressPreferences,
    private val watchedItemsSyncService: WatchedItemsSyncService,
    @Suppress("UNUSED_PARAMETER") watchedSeriesStateHolder: WatchedSeriesStateHolder,
    private val continueWatchingEnrichmentCache: ContinueWatchingEnrichmentCache,
    private val profileManager: ProfileManager,
) {
    /** The selected service; null means local progress. */
    val source: Flow<TrackingProviderId?> = settingsDataStore.trackingSource

    /** The selected service's progress while the profile is signed in to it. */
    val activeProgressProvider: Flow<TrackingProgressProvider?> = progressProviders.active(source)

    val activeLibraryProvider: Flow<TrackingLibraryProvider?> = libraryProviders.active(source)

    /**
     * Stores the new source and drops what was built on the old one: the pending watched marks
     * waiting for the old service and the continue-watching artwork cache. The new service is
     * then refreshed; switching back to local pushes the local watched items. A full sync follows.
     */
    suspend fun selectSource(source: TrackingProviderId?) {
        if (settingsDataStore.trackingSource.first() == source) return
        val profileId = profileManager.activeProfileId.value
        settingsDataStore.setTrackingSource(source)
        val pending = watchedItemsPreferences.observePendingProviderMarks(profileId).first()
        if (pending.isNotEmpty()) watchedItemsPreferences.acknowledgePendingProviderMarks(pending, profileId)
        continueWatchingEnrichmentCache.clearAll()
        if (source == null) {
            watchedItemsSyncService.pushToRemote(profileId)
        } else {
            progressProviders.provider(source)?.refresh(TrackingRefreshIntent.MANUAL)
            libraryProviders.provider(source)?.refresh()
        }
        startupSyncService.requestSyncNow()
    }
}
