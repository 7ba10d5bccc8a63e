package com.sysalin.tv.core.sync.androidtv

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.os.Build
import androidx.annotation.RequiresApi
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.WatchProgress
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

private const val TAG = "TvChannelManager"

/**
 * Writes the app's home-screen channel ("Continue watching") to the Android TV launcher through
 * the TV provider (Android 8.0 and later; older systems have no app channels and this does
 * nothing). Each program opens the app on its title with the launch extras MainActivity reads.
 */
@Singleton
class AndroidTvChannelManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: TvChannelPreferences,
) {
    private val mutex = Mutex()

    /**
     * Replaces the channel's programs with [continueWatchingItems] followed by [nextUpItems]
     * (at most [MAX_PROGRAMS]); the channel is created on first use.
     */
    suspend fun updateAllChannels(
        continueWatchingItems: List<WatchProgress>,
        nextUpItems: List<WatchProgress>,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val channelId = ensureChannel() ?: return@withContext
                deletePrograms(CHANNEL_CONTINUE_WATCHING)
                val items = (continueWatchingItems + nextUpItems)
                    .distinctBy { it.contentId }
                    .take(MAX_PROGRAMS)
                val ids = items.mapIndexedNotNull { index, item -> insertProgram(channelId, item, items.size - index) }
                prefs.setProgramIds(CHANNEL_CONTINUE_WATCHING, ids)
            }
        }
    }

    /** Removes every channel this app created, with its programs. */
    suspend fun deleteAllChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        mutex.withLock {
            withContext(Dispatchers.IO) {
                prefs.channelKeys().forEach { key ->
                    prefs.channelId(key)?.let { id ->
                        runProvider { context.contentResolver.delete(TvContract.buildChannelUri(id), null, null) }
                    }
                }
                prefs.clear()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun ensureChannel(): Long? {
        prefs.channelId(CHANNEL_CONTINUE_WATCHING)?.let { id ->
            if (channelExists(id)) return id
        }
        val values = ContentValues().apply {
            put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
            put(TvContract.Channels.COLUMN_DISPLAY_NAME, context.getString(R.string.continue_watching))
            put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, launchIntent().toUri(Intent.URI_INTENT_SCHEME))
            put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, CHANNEL_CONTINUE_WATCHING)
        }
        val uri = runProvider { context.contentResolver.insert(TvContract.Channels.CONTENT_URI, values) }
            ?: return null
        val id = ContentUris.parseId(uri)
        prefs.setChannelId(CHANNEL_CONTINUE_WATCHING, id)
        prefs.setProgramIds(CHANNEL_CONTINUE_WATCHING, emptyList())
        // Only the app's first channel may be shown without asking the user.
        runProvider { TvContract.requestChannelBrowsable(context, id) }
        return id
    }

    private fun channelExists(id: Long): Boolean =
        runProvider {
            context.contentResolver.query(TvContract.buildChannelUri(id), arrayOf(TvContract.Channels._ID), null, null, null)
                ?.use { it.moveToFirst() }
        } == true

    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun deletePrograms(channelKey: String) {
        prefs.programIds(channelKey).forEach { programId ->
            runProvider { context.contentResolver.delete(TvContract.buildPreviewProgramUri(programId), null, null) }
        }
        prefs.setProgramIds(channelKey, emptyList())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun insertProgram(channelId: Long, item: WatchProgress, weight: Int): Long? {
        val isEpisode = item.season != null && item.episode != null
        val values = ContentValues().apply {
            put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId)
            put(
                TvContract.PreviewPrograms.COLUMN_TYPE,
                if (isEpisode) TvContract.PreviewPrograms.TYPE_TV_EPISODE else TvContract.PreviewPrograms.TYPE_MOVIE,
            )
            put(TvContract.PreviewPrograms.COLUMN_TITLE, item.name)
            if (isEpisode) {
                put(TvContract.PreviewPrograms.COLUMN_SEASON_DISPLAY_NUMBER, item.season.toString())
                put(TvContract.PreviewPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, item.episode.toString())
                item.episodeTitle?.let { put(TvContract.PreviewPrograms.COLUMN_EPISODE_TITLE, it) }
            }
            (item.backdrop ?: item.poster)?.let { put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, it) }
            put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, TvContract.PreviewPrograms.ASPECT_RATIO_16_9)
            item.logo?.let { put(TvContract.PreviewPrograms.COLUMN_LOGO_URI, it) }
            if (item.duration > 0L) {
                put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, item.duration.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
                put(TvContract.PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, item.position.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
            }
            put(TvContract.PreviewPrograms.COLUMN_WEIGHT, weight)
            put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, "${item.contentId}:${item.videoId}")
            put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, programIntent(item).toUri(Intent.URI_INTENT_SCHEME))
        }
        val uri = runProvider { context.contentResolver.insert(TvContract.PreviewPrograms.CONTENT_URI, values) }
        return uri?.let(ContentUris::parseId)
    }

    private fun launchIntent(): Intent =
        (context.packageManager.getLeanbackLaunchIntentForPackage(context.packageName)
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** The extras PendingLaunchNavigator reads: with videoId and name it opens the streams. */
    private fun programIntent(item: WatchProgress): Intent = launchIntent().apply {
        putExtra("contentId", item.contentId)
        putExtra("contentType", item.contentType)
        putExtra("videoId", item.videoId)
        putExtra("name", item.name)
        item.poster?.let { putExtra("poster", it) }
        item.backdrop?.let { putExtra("backdrop", it) }
        item.logo?.let { putExtra("logo", it) }
        item.season?.let { putExtra("season", it) }
        item.episode?.let { putExtra("episode", it) }
        item.episodeTitle?.let { putExtra("episodeTitle", it) }
    }

    /** The launcher's provider may be missing or refuse the app; that only skips the update. */
    private inline fun <T> runProvider(block: () -> T): T? =
        try {
            block()
        } catch (e: SecurityException) {
            Timber.tag(TAG).w(e, "TV provider refused the call")
            null
        } catch (e: IllegalArgumentException) {
            Timber.tag(TAG).w(e, "TV provider is not available")
            null
        }

    private companion object {
        const val CHANNEL_CONTINUE_WATCHING = "continue_watching"
        const val MAX_PROGRAMS = 30
    }
}
