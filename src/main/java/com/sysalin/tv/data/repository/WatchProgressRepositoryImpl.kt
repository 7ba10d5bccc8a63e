package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.WatchProgressSyncService
import com.sysalin.tv.core.sync.WatchStateMutationStore
import com.sysalin.tv.core.sync.WatchedItemsSyncService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.tracking.TrackingCatalogReference
import com.sysalin.tv.core.tracking.TrackingEpisodeReference
import com.sysalin.tv.core.tracking.TrackingHistoryItem
import com.sysalin.tv.core.tracking.TrackingHistoryWriterRegistry
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingProgressProvider
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.data.local.CachedInProgressItem
import com.sysalin.tv.data.local.CachedNextUpItem
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.data.mediaserver.ServerWatched
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Watch progress of the active profile: the selected tracking service's when the profile is signed
 * in to one, else the device's own, with artwork and episode titles filled in from the addons'
 * meta. The flows are the flatMapLatest bodies of this package (SpecialFlatMapLatest.kt,
 * GetAllProgressFlatMapLatest.kt, GetProgressFlatMapLatest.kt, ...); this class holds their state.
 */
@Singleton
class WatchProgressRepositoryImpl @Inject constructor(
    internal val watchProgressPreferences: WatchProgressPreferences,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    internal val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    internal val watchProgressSyncService: WatchProgressSyncService,
    internal val watchedItemsPreferences: WatchedItemsPreferences,
    internal val watchedItemsSyncService: WatchedItemsSyncService,
    private val authManager: AuthManager,
    private val metaRepository: MetaRepository,
    private val tmdbService: TmdbService,
    private val profileManager: ProfileManager,
    private val trackingProgressProviders: TrackingProgressProviderRegistry,
    private val trackingHistoryWriters: TrackingHistoryWriterRegistry,
    private val mutationStore: WatchStateMutationStore,
    private val serverWatched: ServerWatched,
    private val addonEventDispatcher: AddonEventDispatcher,
) : WatchProgressRepository {

    /** A title of one profile, the unit metadata is fetched and remembered for. */
    data class ProfileContentKey(val profileId: Int, val contentId: String)

    /** Background work (remote pushes, metadata) that must outlive the caller. */
    internal val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Titles whose metadata was fetched; guarded by itself. */
    internal val hydratedProgressKeys: MutableSet<ProfileContentKey> = mutableSetOf()

    /** When metadata was last tried for a title; guarded by itself. */
    internal val metadataAttempts: MutableMap<ProfileContentKey, Long> = mutableMapOf()

    /** Meta fetched for the titles of [lastHydratedProfileId], by content id. */
    internal val metadataState = MutableStateFlow<Map<String, Meta>>(emptyMap())

    /** The profile the hydration state above belongs to. */
    @Volatile
    internal var lastHydratedProfileId: Int? = null

    @OptIn(ExperimentalCoroutinesApi::class)
    override val allProgressFlow: Flow<List<WatchProgress>> =
        profileManager.activeProfileId
            .transformLatest(SpecialFlatMapLatest(this))
            .map { @Suppress("UNCHECKED_CAST") (it as List<WatchProgress>) }

    @OptIn(ExperimentalCoroutinesApi::class)
    override val watchedMovieIds: Flow<Set<String>> =
        activeProgressProviderFlow().transformLatest { provider -> WatchedMovieIdsFlatMap(this@WatchProgressRepositoryImpl)(this, provider) }

    @OptIn(ExperimentalCoroutinesApi::class)
    override val watchedItems: Flow<List<WatchedItem>> =
        profileManager.activeProfileId
            .transformLatest { profileId -> ProfileProgressFlatMapLatest(profileId, this@WatchProgressRepositoryImpl)(this, profileId) }
            .transformLatest(WatchedItemsFlatMapLatest(this))
            .map { @Suppress("UNCHECKED_CAST") (it as List<WatchedItem>) }

    override val continueWatching: Flow<List<WatchProgress>> = flow { allProgressFlow.collect(WatchProgressInProgressCollector(this)) }

    /** The seeds, their artwork fetched for those that have none. */
    @OptIn(ExperimentalCoroutinesApi::class)
    override val nextUpSeeds: Flow<List<WatchProgress>> =
        profileManager.activeProfileId.transformLatest { profileId ->
            val seeds = activeProgressProviderFlow()
                .transformLatest<TrackingProgressProvider?, Any?> { provider -> emitNextUpSeedsFor(provider, this@WatchProgressRepositoryImpl) }
                .map { @Suppress("UNCHECKED_CAST") (it as List<WatchProgress>) }
                .onEach { collectNeedsArtwork(it, profileId) }
            emitAll(seeds)
        }

    init {
        // Pending watched marks the active service has since reported back are acknowledged, so
        // they stop counting as pending.
        @OptIn(ExperimentalCoroutinesApi::class)
        syncScope.launch {
            activeProgressProviderFlow()
                .transformLatest { provider -> acknowledgeMarksFlatMapLatest(this, provider) }
                .collect(AcknowledgeMarksCollector(this@WatchProgressRepositoryImpl))
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getProgress(contentId: String): Flow<WatchProgress?> =
        profileManager.activeProfileId.transformLatest { profileId ->
            val progress = activeProgressProviderFlow().transformLatest { provider ->
                emitProgressFor(provider, this@WatchProgressRepositoryImpl, contentId, profileId)
            }
            emitAll(progress)
        }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun isWatched(contentId: String, videoId: String?, season: Int?, episode: Int?): Flow<Boolean> =
        activeProgressProviderFlow().transformLatest { provider ->
            emitWatchedFor(provider, this@WatchProgressRepositoryImpl, contentId, videoId, season, episode)
        }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getAllEpisodeProgress(contentId: String): Flow<Map<Pair<Int, Int>, WatchProgress>> =
        profileManager.activeProfileId.transformLatest { profileId ->
            emitEpisodeProgressForProfile(this@WatchProgressRepositoryImpl, profileId, contentId)
        }

    /**
     * Stores [progress] for [profileId] (the active profile when null) and pushes it to the
     * account. A finished title or episode is also marked watched, here and on the media servers
     * that hold it. The active tracking service
     * shows the new progress at once, before its next refresh.
     */
    override suspend fun saveProgress(progress: WatchProgress, profileId: Int?) {
        val activeProfileId = profileManager.activeProfileId.value
        val targetProfileId = profileId ?: activeProfileId
        watchProgressPreferences.saveProgress(progress, targetProfileId)
        if (targetProfileId == activeProfileId) {
            activeProgressProviderFlow().first()?.applyOptimisticProgress(progress, quiet = false)
        }
        syncScope.launch(block = RemoteSyncPushJob(this, targetProfileId))
        if (progress.isCompleted()) {
            watchedItemsPreferences.markWatched(
                WatchedItem(
                    contentId = progress.contentId,
                    contentType = progress.contentType,
                    title = progress.name,
                    season = progress.season,
                    episode = progress.episode,
                    watchedAt = progress.lastWatched,
                ),
                targetProfileId,
            )
            syncScope.launch(block = WatchedItemsSyncPushJob(this, targetProfileId))
            syncScope.launch {
                serverWatched.setWatched(progress.contentId, progress.contentType, progress.season, progress.episode, watched = true)
            }
        }
    }

    /**
     * Watched episodes per show: the service's, or the device's watched marks and finished
     * episodes.
     */
    override suspend fun getWatchedShowEpisodes(): Map<String, Set<Pair<Int, Int>>> {
        activeProgressProviderFlow().first()?.let { return it.watchedShowEpisodes() }
        val profileId = profileManager.activeProfileId.value
        val episodes = mutableMapOf<String, MutableSet<Pair<Int, Int>>>()
        for (item in watchedItemsPreferences.allItems.first()) {
            val season = item.season ?: continue
            val episode = item.episode ?: continue
            episodes.getOrPut(item.contentId) { mutableSetOf() } += season to episode
        }
        for (progress in watchProgressPreferences.observeAllRawProgress(profileId).first()) {
            if (!progress.isCompleted()) continue
            val season = progress.season ?: continue
            val episode = progress.episode ?: continue
            episodes.getOrPut(progress.contentId) { mutableSetOf() } += season to episode
        }
        return episodes
    }

    /** Other ids of the same show, as the service knows them; none without a service. */
    override suspend fun getShowIdSiblings(): Map<String, Set<String>> =
        activeProgressProviderFlow().first()?.showIdSiblings() ?: emptyMap()

    /** The service may renumber the seed to its own episode order; local seeds stay as they are. */
    override suspend fun prepareNextUpSeed(progress: WatchProgress): WatchProgress =
        activeProgressProviderFlow().first()?.prepareNextUpSeed(progress) ?: progress

    override suspend fun cacheContinueWatching(inProgress: List<CachedInProgressItem>, nextUp: List<CachedNextUpItem>) =
        watchProgressPreferences.cacheContinueWatching(inProgress, nextUp)

    override suspend fun dismissNextUp(key: String) = watchProgressPreferences.addNextUpDismissedKey(key)

    /** Removes the progress here and the active tracking service's playback of it. */
    override suspend fun removeProgress(contentId: String, season: Int?, episode: Int?) {
        watchProgressPreferences.removeProgress(contentId, season, episode)
        val provider = activeProgressProviderFlow().first() ?: return
        provider.applyOptimisticRemoval(contentId, season, episode)
        provider.removeProgress(contentId, season, episode)
    }

    /**
     * Adds [items] to each tracking service's history; a movie mark stays pending (counts as
     * watched) until the active service reports the movie itself.
     */
    override suspend fun reportMarkedWatched(items: List<WatchedItem>) {
        val profileId = profileManager.activeProfileId.value
        reportAddonWatched(items, AddonLibraryAction.WATCHED)
        val movieIds = items.filter { it.season == null }.mapTo(HashSet()) { it.contentId }
        if (movieIds.isNotEmpty() && activeProgressProviderFlow().first() != null) {
            watchedItemsPreferences.addPendingProviderMarks(movieIds, profileId)
        }
        val history = items.mapNotNull { item -> trackingReference(item)?.let { TrackingHistoryItem(it, item.watchedAt) } }
        if (history.isEmpty()) return
        syncScope.launch { trackingHistoryWriters.writers.forEach { broadcastHistoryAdd(it, profileId, history) } }
    }

    /** Removes [items] from each tracking service's history, and their pending marks. */
    override suspend fun reportUnmarkedWatched(items: List<WatchedItem>) {
        val profileId = profileManager.activeProfileId.value
        reportAddonWatched(items, AddonLibraryAction.UNWATCHED)
        watchedItemsPreferences.acknowledgePendingProviderMarks(items.filter { it.season == null }.mapTo(HashSet()) { it.contentId }, profileId)
        val references = items.mapNotNull(::trackingReference)
        if (references.isEmpty()) return
        syncScope.launch { trackingHistoryWriters.writers.forEach { broadcastHistoryRemoval(it, profileId, references) } }
    }

    /** Tells the addons that declare `library` of the marks: a title by its id, episodes by their video ids. */
    private fun reportAddonWatched(items: List<WatchedItem>, action: AddonLibraryAction) {
        items.groupBy { it.contentType to it.contentId }.forEach { (key, marks) ->
            val (type, id) = key
            val episodes = marks.filter { it.season != null && it.episode != null }
            if (episodes.isEmpty()) addonEventDispatcher.library(type, id, action)
            else addonEventDispatcher.libraryVideos(type, id, action, episodes.map { "$id:${it.season}:${it.episode}" })
        }
    }

    /** The title or episode as the tracking services know it; null when its id carries no catalogue id. */
    private fun trackingReference(item: WatchedItem): TrackingMediaReference? {
        val ids = parseTrackingExternalIds(item.contentId)
        if (ids.isEmpty) return null
        val isMovie = item.contentType.equals("movie", ignoreCase = true)
        return TrackingMediaReference(
            kind = if (isMovie) TrackingMediaKind.MOVIE else TrackingMediaKind.SHOW,
            ids = ids,
            title = item.title.ifBlank { null },
            episode = item.episode?.takeIf { !isMovie }?.let { TrackingEpisodeReference(item.season, it) },
            catalog = TrackingCatalogReference(item.contentId),
        )
    }

    /** The selected service's progress provider while the profile is signed in to it, else null. */
    internal fun activeProgressProviderFlow(): Flow<TrackingProgressProvider?> =
        trackingProgressProviders.active(traktSettingsDataStore.trackingSource)

    /** Episode progress of a series for [profileId]: the service's, else the device's. */
    @OptIn(ExperimentalCoroutinesApi::class)
    internal fun getAllEpisodeProgress(contentId: String, profileId: Int): Flow<Map<Pair<Int, Int>, WatchProgress>> =
        activeProgressProviderFlow().transformLatest { provider ->
            emitEpisodeProgressForProvider(this@WatchProgressRepositoryImpl, provider, contentId, profileId)
        }

    /** For the active profile, its pending marks that [provider] now reports as watched. */
    @OptIn(ExperimentalCoroutinesApi::class)
    internal fun pendingMarksReportedBy(provider: TrackingProgressProvider): Flow<Pair<Int, Set<String>>> =
        profileManager.activeProfileId.transformLatest { profileId ->
            PendingMarksFlatMap(provider, this@WatchProgressRepositoryImpl)(this, profileId)
        }

    /** Whether metadata may be tried for [key] now: never tried, or the last try is old enough. */
    internal fun canAttemptMetadata(key: ProfileContentKey): Boolean {
        val lastAttempt = synchronized(metadataAttempts) { metadataAttempts[key] } ?: return true
        return MetadataClock() - lastAttempt >= METADATA_RETRY_MS
    }

    /** Fetches the metadata of [list] in the background; the flows pick it up through [metadataState]. */
    internal fun hydrateMetadata(list: List<WatchProgress>, profileId: Int) {
        syncScope.launch { hydrateProgressArtwork(list, profileId) }
    }

    /**
     * Fetches the meta of each title of [list] (one try per title per [METADATA_RETRY_MS]), keeps
     * it in [metadataState] while [profileId] is still the one shown, and fills the missing
     * artwork and episode title into the profile's stored progress.
     */
    internal suspend fun hydrateProgressArtwork(list: List<WatchProgress>, profileId: Int) {
        for (progress in list.distinctBy { it.contentId }) {
            val key = ProfileContentKey(profileId, progress.contentId)
            synchronized(metadataAttempts) { metadataAttempts[key] = MetadataClock() }
            val meta = fetchMeta(progress) ?: continue
            if (lastHydratedProfileId == profileId) {
                metadataState.update { it + (progress.contentId to meta) }
            }
            synchronized(hydratedProgressKeys) { hydratedProgressKeys += key }
            val stored = watchProgressPreferences.observeAllRawProgress(profileId).first()
                .filter { it.contentId == progress.contentId }
            for (entry in stored) {
                val enriched = enrichWithMetadata(entry, mapOf(entry.contentId to meta))
                if (enriched != entry) watchProgressPreferences.saveProgress(enriched, profileId)
            }
        }
    }

    private suspend fun fetchMeta(progress: WatchProgress): Meta? =
        try {
            val result = metaRepository.getMetaFromAllAddons(progress.contentType, progress.contentId)
                .first { it !is NetworkResult.Loading }
            (result as? NetworkResult.Success)?.data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Metadata for ${progress.contentId} failed: ${e.message}")
            null
        }

    /** [item] with what it lacks (artwork, logo, name, episode title) taken from its meta. */
    internal fun enrichWithMetadata(item: WatchProgress, metadata: Map<String, Meta>): WatchProgress {
        val meta = metadata[item.contentId] ?: return item
        val episodeTitle = item.episodeTitle ?: meta.videos
            .firstOrNull { it.season == item.season && it.episode == item.episode && item.episode != null }
            ?.title
        return item.copy(
            name = item.name.ifBlank { meta.name },
            poster = item.poster ?: meta.poster,
            backdrop = item.backdrop ?: meta.background,
            logo = item.logo ?: meta.logo,
            episodeTitle = episodeTitle,
        )
    }

    /** A content id no Next Up seed can come from: blank, with blanks inside, or an episode id. */
    internal fun isMalformedNextUpSeedContentId(contentId: String): Boolean =
        contentId.isBlank() || contentId.any(Char::isWhitespace) || EPISODE_VIDEO_ID.matches(contentId)

    private companion object {
        const val TAG = "WatchProgressRepo"
        const val METADATA_RETRY_MS = 10 * 60 * 1000L
        val EPISODE_VIDEO_ID = Regex("^tt\\d+:\\d+:\\d+$")
    }
}
