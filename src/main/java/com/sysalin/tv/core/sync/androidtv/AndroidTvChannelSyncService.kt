/*
 * Keeps the TV launcher's home channels in step with the app's watch state. startSyncLoop starts
 * one collector on a shared trigger flow and merges eight source flows that each push a Unit into
 * that trigger. Once the triggers stop for DEBOUNCE_MS, performSync reads a snapshot of progress,
 * library, Trakt, dismissed next-up keys, cached cards and layout settings, and hands it to the
 * publisher. syncNow does the same read at once, with no debounce. The mapper extensions turn
 * cached cards into WatchProgress, choosing between the episode thumbnail and the backdrop.
 */
package com.sysalin.tv.core.sync.androidtv

import android.content.Context
import com.sysalin.tv.data.local.CachedInProgressItem
import com.sysalin.tv.data.local.CachedNextUpItem
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.data.repository.TraktProgressService
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.repository.WatchProgressRepository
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
/**
 * Quiet period in milliseconds that the triggers must hold before a sync runs.
 */
private const val DEBOUNCE_MS = 2_000L

/** Hilt entry point giving non-injected components access to the sync service. */
@InstallIn(SingletonComponent::class)
@EntryPoint
interface TvChannelSyncEntryPoint {
    fun androidTvChannelSyncService(): AndroidTvChannelSyncService
}

/**
 * Observes the watch-progress, library, Trakt and layout streams and calls
 * [AndroidTvChannelPublisher.updateAllChannels] after a debounce interval.
 */
@Singleton
class AndroidTvChannelSyncService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val traktProgressService: TraktProgressService,
    private val watchedItemsPreferences: WatchedItemsPreferences,
    private val watchProgressRepository: WatchProgressRepository,
    private val watchProgressPreferences: WatchProgressPreferences,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val channelPublisher: AndroidTvChannelPublisher,
) {
    /**
     * SupervisorJob keeps a failure in one child, such as the source merge, from cancelling the
     * debounced collector.
     */
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * With replay = 1, a trigger emitted before the collector subscribes is still delivered, so
     * the first sync is not lost. DROP_OLDEST means tryEmit never fails and a burst collapses to
     * one pending Unit.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val triggerFlow = MutableSharedFlow<Unit>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Ensures the collector and the source merge are launched only once for this singleton.
     */
    private var loopStarted = false

    /** Call once after auth is available. Safe to call multiple times on re-auth. */
    fun startSyncLoop() {
        if (!loopStarted) {
            loopStarted = true
            syncScope.launch {
                // Each new trigger restarts the 2 s wait. For example, triggers at 0, 1.5 s and 3
                // s give a single sync at 5 s. performSync runs inside collect, so triggers that
                // arrive during a sync are handled after it returns.
                triggerFlow.debounce(DEBOUNCE_MS).collect { performSync() }
            }
            collectSources()
        }
        // This call is outside the guard, so every call, including repeat calls on re-auth, queues
        // a sync.
        triggerFlow.tryEmit(Unit) // trigger a sync on every auth event
    }

    /** Publishes the current cached state immediately. */
    suspend fun syncNow() {
        // Publishes nothing unless ContinueWatchingPreferences.isConfigured returns true. The
        // debounced path applies the same check.
        if (!ContinueWatchingPreferences.isConfigured(context)) return
        try {
            // Both preference stores are initialized before publishCurrentState reads their flows.
            watchedItemsPreferences.initialize()
            watchProgressPreferences.initialize()
            publishCurrentState()
        } catch (e: Exception) {
            // Failures are logged and not rethrown, so callers carry on.
            Timber.tag(TAG).e(e, "Boot sync failed")
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
    private fun collectSources() {
        // Each source is mapped to Unit because only the fact of a change matters.
        // publishCurrentState re-reads every value itself.
        merge(
            watchProgressRepository.allProgressFlow.map { },
            watchedItemsPreferences.isLoaded.map { },
            traktProgressService.state.map { },
            watchProgressPreferences.nextUpDismissedKeys.map { },
            layoutPreferenceDataStore.posterCardWidthDp.map { },
            layoutPreferenceDataStore.posterCardStyleEnabled.map { },
            watchProgressPreferences.showUnairedNextUp.map { },
            watchProgressPreferences.nextUpUseEpisodeThumbnails.map { },
        ).onEach { triggerFlow.tryEmit(Unit) }
            .launchIn(syncScope)
    }

    /** Reads the current in-memory + cached state and pushes it to TV channels. */
    private suspend fun performSync() {
        if (!ContinueWatchingPreferences.isConfigured(context)) return
        try {
            publishCurrentState()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "TV channel sync failed")
        }
    }

    private suspend fun publishCurrentState() {

        // --- Continue Watching channel ---
        val inProgressItems = watchProgressRepository.allProgressFlow.first()
        // Holds only the content ids of watched items flagged as library entries, in a hash set
        // for lookup.
        val libraryIds = watchedItemsPreferences.items.first()
            .filter { it.isLibrary }
            .map { it.contentId }
            .toHashSet()

        // A null Trakt state is treated as no in-progress shows.
        val traktIds = traktProgressService.state.first()?.inProgressShowIds ?: emptySet()
        val dismissedKeys = watchProgressPreferences.getNextUpDismissedKeys().first()
        val posterCachedCard = watchProgressPreferences.getCachedContinueWatching().first()
        val posterCachedNextUp = watchProgressPreferences.getCachedNextUp().first()
        val widthDp = layoutPreferenceDataStore.posterCardWidthDpOnce
        val styleEnabled = layoutPreferenceDataStore.posterCardStyleEnabledOnce

        // Keeps an item if Trakt is off, or Trakt reports no shows. Otherwise it keeps it only
        // when the item is not completed and is either not a series or a series Trakt lists. With
        // traktIds = {a}, an unfinished series b is dropped, an unfinished movie is kept, and a
        // completed series a is dropped.
        fun WatchProgress.isTraktInProgressEpisode() =
            !traktProgressService.isEnabled || traktIds.isEmpty() ||
                (!isCompleted() && (contentType != "series" || contentId in traktIds))

        // Live progress comes before cached cards, so distinctBy keeps the live entry when both
        // share a contentId. The list is then sorted newest lastWatched first.
        val cwItems = (inProgressItems.filter { it.isTraktInProgressEpisode() } +
            posterCachedCard.map { it.toWatchProgress(watchProgressPreferences.continueWatchingUseEpisodeThumbnails.first()) })
            .distinctBy { it.contentId }
            .sortedByDescending { it.lastWatched }

        // The Trakt-enabled flag is read at publish time, so the publisher sees the same setting
        // the filter above used.
        channelPublisher.updateAllChannels(
            continueWatchingItems = cwItems,
            libraryIds = libraryIds,
            cachedNextUpItems = posterCachedNextUp,
            dismissedNextUpKeys = dismissedKeys,
            traktProgressActive = traktProgressService.isEnabled,
            inProgressShowIds = traktIds,
            posterCardWidthDp = widthDp,
            posterCardStyleEnabled = styleEnabled,
        )
    }
}

/** Maps a [CachedInProgressItem] to [WatchProgress]. */
internal fun CachedInProgressItem.toWatchProgress(useEpisodeThumbnails: Boolean) =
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
internal fun CachedNextUpItem.toWatchProgress(useEpisodeThumbnails: Boolean) =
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
