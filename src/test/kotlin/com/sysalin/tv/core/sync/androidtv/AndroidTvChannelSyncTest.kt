package com.sysalin.tv.core.sync.androidtv

import android.app.job.JobScheduler
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.stubs.server.LocalServers
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import com.sysalin.tv.ui.screens.home.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The home-screen channel and Play Next row, through the app's own component, on a TV: the test
 * declares the leanback feature and stands in for the launcher's TV provider, which Robolectric
 * has neither of.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class AndroidTvChannelSyncTest : LocalServersAppTest() {
    @Test
    fun afterBootTheChannelShowsWhatContinueWatchingShowsAndItsRefreshIsScheduled() {
        val app = ApplicationProvider.getApplicationContext<SysalinApplication>()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val provider = Robolectric.setupContentProvider(FakeTvProvider::class.java, TvContract.AUTHORITY)
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val home = ViewModelProvider(activity)[HomeViewModel::class.java]
        // Off the main thread: Home writes the same store from it (its continue-watching cache).
        runOffMain {
            activity.addonRepository.addAddon(LocalServers.addonManifestUrl)
            // A film left part-way, and the first episode of a series seen to the end.
            home.watchProgressRepository.saveProgress(progress("tt9900001", "movie", "The Lighthouse Keeper", null, 1_000L))
            home.watchProgressRepository.saveProgress(progress("tt9900101", "series", "Signal Tower", 1, 6_000L))
        }
        // Home puts the series' next episode in the row; the launcher's Play Next row gets both.
        awaitUntil { home.uiState.value.continueWatchingItems.any { it is ContinueWatchingItem.NextUp } }
        awaitUntil { provider.rows("watch_next_program").size == 2 }
        assertEquals(
            setOf(TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE, TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT),
            provider.rows("watch_next_program").map { it.getAsInteger(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE) }.toSet(),
        )

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        awaitUntil { provider.rows("preview_program").size == 2 }
        val programs = provider.rows("preview_program").sortedByDescending { it.getAsInteger(TvContract.PreviewPrograms.COLUMN_WEIGHT) }
        // Newest first, from the progress: with Trakt off every entry passes, the finished episode
        // too, and it stands for its show ahead of the Next Up card Home cached. Poster cards
        // (Home's default card style) give portrait art.
        assertEquals(
            listOf("The Lighthouse Keeper" to null, "Signal Tower" to "1"),
            programs.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) to it.getAsString(TvContract.PreviewPrograms.COLUMN_EPISODE_DISPLAY_NUMBER) },
        )
        assertEquals(
            listOf(TvContract.PreviewPrograms.ASPECT_RATIO_2_3, TvContract.PreviewPrograms.ASPECT_RATIO_2_3),
            programs.map { it.getAsInteger(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO) },
        )
        assertEquals(1, provider.rows("channel").size)
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertEquals(TvChannelRefreshJobService::class.java.name, job.service.className)
    }

    private fun progress(id: String, type: String, name: String, season: Int?, position: Long) = WatchProgress(
        contentId = id,
        contentType = type,
        name = name,
        poster = "$id/poster.png",
        backdrop = null,
        logo = null,
        videoId = if (season != null) "$id:$season:1" else id,
        season = season,
        episode = season?.let { 1 },
        episodeTitle = null,
        position = position,
        duration = 6_000L,
        lastWatched = System.currentTimeMillis() - if (season != null) 60_000L else 0L,
    )

    /** The TV provider's tables in memory: rows by table ("channel", "preview_program", ...) and id. */
    class FakeTvProvider : ContentProvider() {
        private val tables = mutableMapOf<String, MutableMap<Long, ContentValues>>()
        private var nextId = 1L

        fun rows(table: String): List<ContentValues> = synchronized(tables) { tables[table].orEmpty().values.toList() }

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri = synchronized(tables) {
            val id = nextId++
            tables.getOrPut(uri.pathSegments[0]) { mutableMapOf() }[id] = ContentValues(values)
            ContentUris.withAppendedId(uri, id)
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(TvContract.BaseTvColumns._ID)).apply {
                val id = rowId(uri)
                if (id != null && synchronized(tables) { tables[uri.pathSegments[0]]?.containsKey(id) == true }) addRow(arrayOf(id))
            }

        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = synchronized(tables) {
            val table = tables[uri.pathSegments[0]] ?: return 0
            val id = rowId(uri) ?: return table.size.also { table.clear() }
            if (table.remove(id) != null) 1 else 0
        }

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        override fun getType(uri: Uri): String? = null

        private fun rowId(uri: Uri): Long? = uri.pathSegments.getOrNull(1)?.toLongOrNull()
    }
}
