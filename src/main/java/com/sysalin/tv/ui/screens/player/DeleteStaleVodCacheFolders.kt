package com.sysalin.tv.ui.screens.player

import android.content.Context
import androidx.media3.datasource.cache.SimpleCache

/**
 * Deletes stale VOD cache directories, named "sysalin_vod_cache_stale_<suffix>", from the app cache dir.
 *
 * SimpleCache.delete() is tried first so the cache's DatabaseProvider data is removed along with
 * the directory. If that fails, the directory is deleted recursively instead.
 */
internal fun deleteStaleVodCacheFolders(appContext: Context) {
    // listFiles returns null when the cache dir cannot be listed, and then nothing is deleted.
    val staleFolders = appContext.cacheDir
        .listFiles { file -> file.name.startsWith("sysalin_vod_cache_stale_") }
        ?: return

    staleFolders.forEach { folder ->
        runCatching {
            SimpleCache.delete(folder, PlayerMediaSourceFactory.vodDatabaseProvider(appContext))
            // The recursive delete is skipped only when SimpleCache.delete did not throw.
            return@forEach
        }
        // Reached only after SimpleCache.delete threw, so the files are removed even without the
        // database cleanup.
        folder.deleteRecursively()
    }
}
