package com.sysalin.tv.core.recommendations

import android.content.Context
import android.media.tv.TvContract.WatchNextPrograms
import com.sysalin.tv.core.sync.androidtv.ContinueWatchingPreferences
import com.sysalin.tv.core.sync.androidtv.toWatchProgress
import com.sysalin.tv.data.local.CachedInProgressItem
import com.sysalin.tv.data.local.CachedNextUpItem
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Keeps the app's recommendations on the Android TV home screen: the launcher's Play Next row
 * (a TV with Android 8.0 and later) holds what Continue Watching shows, built by [programBuilder]
 * in the card style of [layoutPreferenceDataStore].
 */
@Singleton
class TvRecommendationManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val programBuilder: ProgramBuilder,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
) {
    private val mutex = Mutex()

    /**
     * Replaces the app's Play Next programs with the titles in progress ([continueWatching], to
     * go on with) and the Next Up episodes ([nextUp], to start). The provider keeps each app's
     * programs apart, so the app's delete removes only its own.
     */
    suspend fun updateWatchNext(continueWatching: List<CachedInProgressItem>, nextUp: List<CachedNextUpItem>) {
        if (!ContinueWatchingPreferences.isConfigured(context)) return
        val widthDp = layoutPreferenceDataStore.posterCardWidthDp.first()
        val posterStyle = layoutPreferenceDataStore.posterCardStyleEnabled.first()
        val programs =
            continueWatching.map { it.toWatchProgress(useEpisodeThumbnails = true) to WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE } +
                nextUp.map { it.toWatchProgress(useEpisodeThumbnails = true) to WatchNextPrograms.WATCH_NEXT_TYPE_NEXT }
        mutex.withLock {
            withContext(Dispatchers.IO) {
                try {
                    context.contentResolver.delete(WatchNextPrograms.CONTENT_URI, null, null)
                    programs.distinctBy { it.first.contentId }.forEach { (item, type) ->
                        val values = programBuilder.program(item, widthDp, posterStyle).apply {
                            put(WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, type)
                            put(WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, item.lastWatched)
                        }
                        context.contentResolver.insert(WatchNextPrograms.CONTENT_URI, values)
                    }
                } catch (e: SecurityException) {
                    // The launcher's provider may be missing or refuse the app; that only skips the update.
                    Timber.tag(TAG).w(e, "TV provider refused the call")
                } catch (e: IllegalArgumentException) {
                    Timber.tag(TAG).w(e, "TV provider is not available")
                }
            }
        }
    }

    private companion object {
        const val TAG = "TvRecommendations"
    }
}
