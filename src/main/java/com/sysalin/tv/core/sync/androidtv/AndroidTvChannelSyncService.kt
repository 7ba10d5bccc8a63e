package com.sysalin.tv.core.sync.androidtv

import android.content.Context
import com.sysalin.tv.data.local.CachedInProgressItem
import com.sysalin.tv.data.local.CachedNextUpItem
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.core.recommendations.TvRecommendationManager
import com.sysalin.tv.domain.model.WatchProgress
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

private const val TAG = "TvChannelSync"
private const val DEBOUNCE_MS = 2_000L

/** Hilt entry point giving non-injected components access to the sync service. */
@InstallIn(SingletonComponent::class)
@EntryPoint
interface TvChannelSyncEntryPoint {
    fun androidTvChannelSyncService(): AndroidTvChannelSyncService
}

/**
 * Observes the cached Continue Watching and Next Up cards and calls
 * [AndroidTvChannelManager.updateAllChannels] after a debounce interval.
 */
@Singleton
class AndroidTvChannelSyncService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val manager: AndroidTvChannelManager,
    private val cwEnrichmentCache: ContinueWatchingEnrichmentCache,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val tvRecommendationManager: TvRecommendationManager,
) {
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other.
     */
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @OptIn(ExperimentalCoroutinesApi::class)
    private val triggerFlow = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Guards against starting a second debounce loop and a second set of source collectors when
     * startSyncLoop is called again.
     */
    private var loopStarted = false

    /** Call once after auth is available. Safe to call multiple times on re-auth. */
    fun startSyncLoop() {
        if (!loopStarted) {
            loopStarted = true
            syncScope.launch {
                // Debounce runs performSync only after 2 seconds with no new trigger. For example,
                // triggers at 0 s, 1 s and 1.5 s give a single sync at about 3.5 s.
                triggerFlow.debounce(DEBOUNCE_MS).collect { performSync() }
            }
            collectSources()
        }
        // This runs on every call, including the first, so each auth event causes a sync even when
        // the loop is already running.
        triggerFlow.tryEmit(Unit) // trigger a sync on every auth event
    }

    /** Publishes the current cached state immediately. */
    suspend fun syncNow() {
        if (!ContinueWatchingPreferences.isConfigured(context)) return
        try {
            publishCurrentState()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Boot sync failed")
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
    private fun collectSources() {
        // Each source is mapped to Unit so that flows of different types can be merged. Any
        // emission from any of them only requests a sync.
        merge(
            cwEnrichmentCache.getCachedContinueWatching().map { },
            cwEnrichmentCache.getCachedNextUp().map { },
        ).onEach { triggerFlow.tryEmit(Unit) }
            .launchIn(syncScope)
    }

    /** Reads the current in-memory + cached state and pushes it to TV channels. */
    private suspend fun performSync() {
        if (!ContinueWatchingPreferences.isConfigured(context)) return
        try {
            publishCurrentState()
        } catch (e: Exception) {
            // Failures are logged and not rethrown, so the debounce loop keeps collecting later
            // triggers.
            Timber.tag(TAG).e(e, "TV channel sync failed")
        }
    }

    private suspend fun publishCurrentState() {
        // distinctBy keeps the first occurrence of a contentId. The result is then ordered newest
        // first. Episode thumbnails suit the channel's 16:9 cards.
        val cwItems = cwEnrichmentCache.getCachedContinueWatching().first()
            .map { it.toWatchProgress(useEpisodeThumbnails = true) }
            .distinctBy { it.contentId }
            .sortedByDescending { it.lastWatched }
        val nextUpItems = cwEnrichmentCache.getCachedNextUp().first()
            .map { it.toWatchProgress(useEpisodeThumbnails = true) }
            .sortedByDescending { it.lastWatched }

        manager.updateAllChannels(
            continueWatchingItems = cwItems,
            nextUpItems = nextUpItems,
        )
    }
}

/** Maps a [CachedInProgressItem] to [WatchProgress]. */
private fun CachedInProgressItem.toWatchProgress(useEpisodeThumbnails: Boolean) =
    WatchProgress(
        contentId = contentId,
        contentType = contentType,
        name = name,
        poster = poster,
        backdrop = if (useEpisodeThumbnails) episodeThumbnail ?: backdrop else backdrop ?: episodeThumbnail,
        logo = logo,
        videoId = videoId,
        season = season,
        episode = episode,
        episodeTitle = episodeTitle,
        position = position,
        duration = duration,
        lastWatched = lastWatched,
        progressPercent = progressPercent,
    )

/** Maps a [CachedNextUpItem] to [WatchProgress]. */
private fun CachedNextUpItem.toWatchProgress(useEpisodeThumbnails: Boolean) =
    WatchProgress(
        contentId = contentId,
        contentType = contentType,
        name = name,
        poster = poster,
        backdrop = if (useEpisodeThumbnails) thumbnail ?: backdrop else backdrop ?: thumbnail,
        logo = logo,
        videoId = videoId,
        season = season,
        episode = episode,
        episodeTitle = episodeTitle,
        position = 0L,
        duration = 0L,
        lastWatched = sortTimestamp,
    )
