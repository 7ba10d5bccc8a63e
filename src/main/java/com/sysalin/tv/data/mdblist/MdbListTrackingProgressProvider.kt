/*
 * Implements the tracking progress provider over the sync repository's projection, adding local
 * optimistic state: progress the player reported and removals the user made, both keyed by
 * lowercased content id, season and episode. allProgress lays that state over the synced progress,
 * starts an automatic refresh when collected, and converts episodes to the addon's numbering
 * through the episode mappings. A refresh clears the optimistic state once the snapshot has been
 * synced again. The watched, Next Up and sibling lookups read the current projection, and some of
 * them first make sure the stored snapshot is loaded.
 */
package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingProgressProvider
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.simkl.WatchedProgressPolicy
import com.sysalin.tv.data.simkl.continueWatchingCutoffEpochMs
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest

/**
 * Progress and watched state from the MDBList snapshot. MDBList numbers episodes as TMDB does;
 * where the addon a show came from numbers them otherwise, progress is shown in the addon's
 * numbering and lookups are translated back (see [MdbListEpisodeMappingService]).
 */
@Singleton
class MdbListTrackingProgressProvider @Inject constructor(
    private val sync: MdbListSyncRepository,
    private val scrobbles: MdbListScrobbleService,
    internal val episodeMappings: MdbListEpisodeMappingService,
    private val auth: MdbListAuthStore,
    private val profiles: ProfileManager,
    private val layout: LayoutPreferenceDataStore,
) : TrackingProgressProvider {
    override val providerId: TrackingProviderId = TrackingProviderId.MDBLIST

    /** Progress the player reported that the next sync has not confirmed yet, by content and episode. */
    private val optimistic = MutableStateFlow<Map<String, WatchProgress>>(emptyMap())
    /**
     * Keys removed locally. They hide matching synced progress until a refresh clears them.
     */
    private val optimisticRemovals = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Recomputed whenever the auth state or the active profile changes.
     */
    override val isAuthenticated: Flow<Boolean> =
        combine(auth.state, profiles.activeProfileId) { state, profileId -> IsAuthenticated()(state, profileId) }
            .distinctUntilChanged()

    /**
     * Pending entries replace synced entries with the same key, and removals hide both; the result
     * is sorted newest first. Example: synced and pending both hold "tt1:1:2", so only the pending
     * one is shown. onStart suspends on the automatic refresh before the first combination, and
     * transformLatest cancels a conversion that is still running when a newer list arrives.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override val allProgress: Flow<List<WatchProgress>> =
        combine(sync.projection, optimistic, optimisticRemovals) { projection, pending, removed ->
            val reported = projection.progress.filterNot { progressKey(it) in removed || progressKey(it) in pending }
            (pending.values.filterNot { progressKey(it) in removed } + reported).sortedByDescending { it.lastWatched }
        }
            .onStart { sync.refresh(TrackingRefreshIntent.AUTOMATIC) }
            .transformLatest { items -> InAddonNumbering(this@MdbListTrackingProgressProvider)(this, items) }
            .distinctUntilChanged()

    /**
     * True once a sync has finished and the latest status carries no error.
     */
    override val remoteProgressLoaded: Flow<Boolean> =
        sync.status.map { it.lastSyncedAtMillis > 0 && it.error == null }.distinctUntilChanged()

    /**
     * The time is read once per emission, so the cutoff and nowEpochMs agree. Each seed is passed
     * through prepareNextUpSeed, which may resolve a mapping.
     */
    override val nextUpSeeds: Flow<List<WatchProgress>> =
        combine(sync.projection, layout.nextUpFromFurthestEpisode) { projection, fromFurthest ->
            val now = System.currentTimeMillis()
            WatchedProgressPolicy.selectNextUpSeeds(
                sourceProgress = projection.nextUpSourceProgress,
                watchedEpisodesByShow = projection.watchedShowEpisodes,
                watchedMovieIds = projection.watchedMovieIds,
                cutoffEpochMs = continueWatchingCutoffEpochMs(Int.MAX_VALUE, now),
                fromFurthestEpisode = fromFurthest,
                nowEpochMs = now,
            ) { seed -> prepareNextUpSeed(seed) }
        }.distinctUntilChanged()

    override val watchedMovieIds: Flow<Set<String>> = sync.projection.map { it.watchedMovieIds }.distinctUntilChanged()

    override val watchedItems: Flow<List<WatchedItem>> = sync.projection.map { it.watchedItems }.distinctUntilChanged()

    /**
     * Uses cached mappings only, with no resolving, and re-keys the map by the converted numbers.
     */
    override fun episodeProgress(contentId: String): Flow<Map<Pair<Int, Int>, WatchProgress>> =
        sync.projection.map { projection ->
            projection.episodeProgress(contentId).values
                .map { withCachedAddonEpisode(it) }
                .filter { it.season != null && it.episode != null }
                .associateBy { it.season!! to it.episode!! }
        }.distinctUntilChanged()

    /**
     * Always empty; no aired order is provided.
     */
    override fun airedEpisodeOrder(contentId: String): Flow<List<Pair<Int, Int>>> = flowOf(emptyList())

    override fun isWatched(contentId: String, videoId: String?, season: Int?, episode: Int?): Flow<Boolean> =
        IsWatchedFlow(sync.projection, season, episode, contentId, this, videoId.orEmpty()).distinctUntilChanged()

    /**
     * Loads the stored snapshot first, so the result is not empty merely because nothing has been
     * loaded yet.
     */
    override suspend fun watchedShowEpisodes(): Map<String, Set<Pair<Int, Int>>> {
        sync.ensureLoaded()
        return sync.currentProjection().watchedShowEpisodes
    }

    /** The ids each show goes by, with the ids of shows the player reported lately laid over them. */
    override suspend fun showIdSiblings(): Map<String, Set<String>> {
        sync.ensureLoaded()
        val projection = sync.currentProjection()
        // The overlay covers only episode progress whose content id already has known siblings,
        // and adds that id to its own set.
        val overlay = optimistic.value.values
            .filter { it.season != null }
            .mapNotNull { progress -> projection.showIdSiblings[progress.contentId]?.let { progress.contentId to it + progress.contentId } }
            .toMap()
        return OverlayShowIdSiblingsMap(projection.showIdSiblings, overlay)
    }

    override suspend fun refresh(intent: TrackingRefreshIntent) {
        sync.refresh(intent)
        // Pending state is dropped after the sync, so the synced snapshot takes over.
        clearOptimistic()
    }

    override suspend fun removeProgress(contentId: String, season: Int?, episode: Int?) {
        // Hidden locally first, so the entry disappears before the remote clear returns.
        applyOptimisticRemoval(contentId, season, episode)
        scrobbles.clear(sync.currentScope(), contentId, season, episode)
    }

    override fun isHiddenFromProgress(contentId: String): Boolean = sync.currentProjection().isDropped(contentId)

    /**
     * Example: "tt123:2:5" gives season 2 and contentId "tt123"; "tmdb:55:1:3" gives season 1 and
     * contentId "tmdb:55". The episode parameter is used rather than the last part. Returns null
     * when the id cannot be parsed or the snapshot has no episodes of the show.
     */
    override fun isWatchedByVideoId(videoId: String, episode: Int): Boolean? {
        val parts = videoId.split(':')
        val season = parts.getOrNull(parts.size - 2)?.toIntOrNull() ?: return null
        val contentId = parts.dropLast(2).joinToString(":").ifEmpty { return null }
        val projection = sync.currentProjection()
        if (!projection.hasEpisodes(contentId)) return null
        return projection.isWatched(contentId, season, episode)
    }

    override fun applyOptimisticProgress(progress: WatchProgress, quiet: Boolean) {
        // Removing a pending removal with the same key lets a newly reported entry show again.
        val key = progressKey(progress)
        optimisticRemovals.value = optimisticRemovals.value - key
        optimistic.value = optimistic.value + (key to progress)
    }

    override fun applyOptimisticRemoval(contentId: String, season: Int?, episode: Int?) {
        // With season or episode null, every entry of the content matches. Keys come from both
        // pending and synced progress, so both are hidden.
        val matching = (optimistic.value.values + sync.currentProjection().progress)
            .filter { it.contentId.equals(contentId, ignoreCase = true) && (season == null || episode == null || (it.season == season && it.episode == episode)) }
            .map { progressKey(it) }
        optimistic.value = optimistic.value - matching.toSet()
        optimisticRemovals.value = optimisticRemovals.value + matching
    }

    override fun clearOptimistic() {
        optimistic.value = emptyMap()
        optimisticRemovals.value = emptySet()
    }

    override suspend fun prepareNextUpSeed(progress: WatchProgress): WatchProgress = withAddonEpisode(progress, resolve = true)

    internal fun currentProjection(): MdbListProgressProjection = sync.currentProjection()

    /** The mapping of the show if it remaps episodes; resolved (and cached) when not yet known. */
    internal suspend fun episodeMapping(contentId: String, projection: MdbListProgressProjection): MdbListEpisodeMapping? {
        // A cached mapping wins; otherwise the show's tmdb id, which may be null, comes from the
        // media index.
        episodeMappings.cached(contentId)?.let { return it }
        val tmdbId = projection.mediaIndex?.find(MdbListItemType.SHOW, contentId)?.ids?.tmdb
        return episodeMappings.resolve(contentId, tmdbId)
    }

    /** The progress in the addon's numbering when its mapping is cached; unchanged otherwise. */
    internal fun withCachedAddonEpisode(progress: WatchProgress): WatchProgress {
        val mapping = episodeMappings.cached(progress.contentId) ?: return progress
        return progress.toAddonNumbering(mapping)
    }

    private suspend fun withAddonEpisode(progress: WatchProgress, resolve: Boolean): WatchProgress {
        if (progress.season == null || progress.episode == null) return progress
        // With resolve true the mapping may be resolved and cached; otherwise only a cached one is
        // used.
        val mapping = if (resolve) episodeMapping(progress.contentId, sync.currentProjection()) else episodeMappings.cached(progress.contentId)
        return mapping?.let { progress.toAddonNumbering(it) } ?: progress
    }

    private fun WatchProgress.toAddonNumbering(mapping: MdbListEpisodeMapping): WatchProgress {
        val season = season ?: return this
        val episode = episode ?: return this
        val entry = mapping.toAddon(season, episode, episodeTitle) ?: return this
        // Identical numbers return the same instance unchanged.
        if (entry.season == season && entry.episode == episode) return this
        // The videoId is rebuilt as content id, season and episode in the addon's numbering.
        return copy(season = entry.season, episode = entry.episode, videoId = "$contentId:${entry.season}:${entry.episode}")
    }

    /**
     * Example: "TT1" season 1 episode 2 gives "tt1:1:2", and a movie gives "tt1::".
     */
    private fun progressKey(progress: WatchProgress): String =
        "${progress.contentId.lowercase()}:${progress.season ?: ""}:${progress.episode ?: ""}"
}
