package com.sysalin.tv.core.sync.androidtv

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.os.Build
import androidx.annotation.RequiresApi
import com.sysalin.tv.R
import com.sysalin.tv.core.recommendations.ProgramBuilder
import com.sysalin.tv.data.local.CachedNextUpItem
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.kinohub.KinoHubChannelArt
import com.sysalin.tv.kinohub.KinoHubStreamLabels
import com.sysalin.tv.ui.screens.home.continueWatchingDismissKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

private const val TAG = "TvChannelManager"

/** Publishes the app's home-screen channels; [AndroidTvChannelManager] is the one that does. */
interface AndroidTvChannelPublisher {
    suspend fun updateAllChannels(
        continueWatchingItems: List<WatchProgress>,
        libraryIds: Set<String>,
        cachedNextUpItems: List<CachedNextUpItem>,
        dismissedNextUpKeys: Set<String>,
        traktProgressActive: Boolean,
        inProgressShowIds: Set<String>,
        posterCardWidthDp: Int,
        posterCardStyleEnabled: Boolean,
    )
}

/**
 * Writes the app's home-screen channel ("Continue watching") to the Android TV launcher through
 * the TV provider (Android 8.0 and later; older systems have no app channels and this does
 * nothing). Each program ([ProgramBuilder]) opens the app on its title with the launch extras
 * MainActivity reads.
 */
@Singleton
class AndroidTvChannelManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: TvChannelPreferences,
) : AndroidTvChannelPublisher {
    private val mutex = Mutex()
    private val programBuilder = ProgramBuilder(context)

    /**
     * Replaces the channel's programs with [continueWatchingItems] followed by the Next Up cards
     * of [cachedNextUpItems] (at most [MAX_PROGRAMS]); the channel is created on first use. Next Up
     * leaves out the cards hidden on Home ([dismissedNextUpKeys]) and, while Trakt is active and
     * reports shows in progress, the shows that are neither among [inProgressShowIds] nor in the
     * library ([libraryIds]). With the poster card style each program shows its title's poster
     * for a card [posterCardWidthDp] wide.
     */
    override suspend fun updateAllChannels(
        continueWatchingItems: List<WatchProgress>,
        libraryIds: Set<String>,
        cachedNextUpItems: List<CachedNextUpItem>,
        dismissedNextUpKeys: Set<String>,
        traktProgressActive: Boolean,
        inProgressShowIds: Set<String>,
        posterCardWidthDp: Int,
        posterCardStyleEnabled: Boolean,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nextUpItems = cachedNextUpItems
            .filter { continueWatchingDismissKey(it.contentId, it.season, it.episode, isNextUp = true) !in dismissedNextUpKeys }
            .filter {
                !traktProgressActive || inProgressShowIds.isEmpty() || it.contentId in inProgressShowIds || it.contentId in libraryIds
            }
            .map { it.toWatchProgress(useEpisodeThumbnails = true) }
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val channelId = ensureChannel() ?: return@withContext
                deletePrograms(CHANNEL_CONTINUE_WATCHING)
                val items = (continueWatchingItems + nextUpItems)
                    .distinctBy { it.contentId }
                    .take(MAX_PROGRAMS)
                val art = mutableSetOf<String>()
                val ids = items.mapIndexedNotNull { index, item ->
                    insertProgram(channelId, item, items.size - index, posterCardWidthDp, posterCardStyleEnabled, art)
                }
                KinoHubChannelArt.prune(context, art)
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
            put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, programBuilder.launchIntent().toUri(Intent.URI_INTENT_SCHEME))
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
    private suspend fun insertProgram(
        channelId: Long,
        item: WatchProgress,
        weight: Int,
        posterCardWidthDp: Int,
        posterCardStyleEnabled: Boolean,
        art: MutableSet<String>,
    ): Long? {
        val values = programBuilder.program(item, posterCardWidthDp, posterCardStyleEnabled).apply {
            put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId)
            put(TvContract.PreviewPrograms.COLUMN_WEIGHT, weight)
        }
        // The backdrop goes out with its "continue" / "next episode" pill (KinoHubChannelArt).
        val backdrop = (item.backdrop ?: item.poster).takeUnless { posterCardStyleEnabled && item.poster != null }
        if (backdrop != null) {
            val mark = KinoHubChannelArt.markFor(
                item.position, item.progressPercent, item.season != null && item.episode != null,
                ru = KinoHubStreamLabels.uiLanguage() != "uk",
            )
            KinoHubChannelArt.render(context, "${item.contentId}:${item.videoId}", backdrop, mark)?.let { uri ->
                art += uri.lastPathSegment.orEmpty()
                values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri.toString())
            }
        }
        val uri = runProvider { context.contentResolver.insert(TvContract.PreviewPrograms.CONTENT_URI, values) }
        return uri?.let(ContentUris::parseId)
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
