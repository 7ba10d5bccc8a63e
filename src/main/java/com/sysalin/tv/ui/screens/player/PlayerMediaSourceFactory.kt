/*
 * Builds each playback's MediaSource by layering network data sources, an optional disk cache, and
 * extractor and subtitle factories that are set on the instance beforehand. The disk cache and its
 * database provider live in the companion and are shared by every instance in the process, under
 * one lock; the cache is rebuilt only when its size changes. Each createMediaSource call locks
 * startup prefetching again until unlockStartupPrefetch is called. The companion also holds
 * helpers that infer a stream's MIME type from its path, response headers or first bytes.
 */
package com.sysalin.tv.ui.screens.player

import android.content.Context
import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.text.SubtitleParser
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.local.VodCacheSizeMode
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Builds the media source of one playback: HTTP data source with the stream's headers (redirects
 * reported, HLS playlists repaired), the VOD disk cache when it is on, the player's load-error
 * policy, and (once [configureSubtitleParsing] ran) the libass-aware
 * Matroska extractors and subtitle parser.
 */
@OptIn(UnstableApi::class)
class PlayerMediaSourceFactory(private val context: Context) {
    /**
     * Volatile because it is set by configureSubtitleParsing and read by createMediaSource, which
     * may run on different threads.
     */
    @Volatile private var extractorsFactory: ExtractorsFactory? = null
    @Volatile private var subtitleParserFactory: SubtitleParser.Factory? = null
    /**
     * Reset by every createMediaSource call and set by unlockStartupPrefetch.
     */
    @Volatile private var startupPrefetchUnlocked = false

    /**
     * Applies only to media sources created after the call; sources already built keep the
     * factories they were made with.
     */
    fun configureSubtitleParsing(
        baseMkvExtractorsFactory: ExtractorsFactory,
        subtitleParserFactory: SubtitleParser.Factory,
    ) {
        extractorsFactory = baseMkvExtractorsFactory
        this.subtitleParserFactory = subtitleParserFactory
    }

    /** Startup holds back prefetching until the first READY or frame; later calls are no-ops. */
    fun unlockStartupPrefetch() {
        startupPrefetchUnlocked = true
    }

    /**
     * Lets callers check the flag without being able to change it.
     */
    val isStartupPrefetchUnlocked: Boolean
        get() = startupPrefetchUnlocked

    fun createMediaSource(
        url: String,
        headers: Map<String, String>,
        mimeType: String? = null,
        playerSettings: PlayerSettings = PlayerSettings(),
        audioUrl: String? = null,
        onRedirect: (String) -> Unit = {},
    ): MediaSource {
        // A new playback starts locked again, even if the previous one had been unlocked.
        startupPrefetchUnlocked = false
        // An explicit MIME type wins; otherwise only adaptive types are guessed from the path, and
        // progressive files are left for Media3 to detect.
        val resolvedMimeType = mimeType ?: inferAdaptiveMimeTypeFromPath(url)
        // Reads go outward through three layers: the default data source built on the HTTP factory
        // with the headers, then redirect reporting for this URL, then the outermost HLS layer.
        val networkFactory = HlsParameterSetInitDataSource.Factory(
            RedirectReportingDataSource.Factory(
                DefaultDataSource.Factory(context, PlayerPlaybackNetworking.httpDataSourceFactory(headers)),
                url,
                onRedirect,
            )
        )
        // Only progressive files go through the disk cache; playlists and manifests change.
        val cache = if (resolvedMimeType in adaptiveMimeTypes) null else vodCache(playerSettings)
        // FLAG_IGNORE_CACHE_ON_ERROR makes a request that hits a cache error read straight from
        // upstream for the rest of that request.
        val dataSourceFactory = cache?.let {
            CacheDataSource.Factory()
                .setCache(it)
                .setUpstreamDataSourceFactory(networkFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                .setEventListener(VodCacheEventListener())
        } ?: networkFactory
        // Before configureSubtitleParsing runs, Media3's default extractors are used.
        val factory = DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory ?: DefaultExtractorsFactory())
            .setLoadErrorHandlingPolicy(PlayerLoadErrorHandlingPolicy())
        // Without a configured factory, DefaultMediaSourceFactory keeps its own subtitle parsing.
        subtitleParserFactory?.let { factory.setSubtitleParserFactory(it) }
        // The MIME type is set only when known; otherwise Media3 works out the format itself.
        val item = MediaItem.Builder()
            .setUri(Uri.parse(url))
            .apply { resolvedMimeType?.let { setMimeType(it) } }
            .build()
        // A separate audio URL gets a source from the same factory, so it shares the headers,
        // cache choice and extractors but has no MIME type set.
        val source = factory.createMediaSource(item)
        // A picture-only stream plays with its sound beside it, as trailers do (TrailerPlayerPool).
        return audioUrl?.let { MergingMediaSource(source, factory.createMediaSource(MediaItem.fromUri(it))) } ?: source
    }

    /**
     * The shared disk cache with the profile's size, or null while the cache is off. A new size
     * needs a new evictor, so the old cache's folder is set aside as stale and deleted.
     */
    private fun vodCache(settings: PlayerSettings): SimpleCache? {
        // With no cache, createMediaSource reads straight from the network.
        if (!settings.vodCacheEnabled) return null
        // The application context keeps the long-lived shared cache from holding on to a screen's
        // context.
        val appContext = context.applicationContext
        // For example, manual mode at 500 MB gives 500 × 1024 × 1024 = 524,288,000 bytes.
        val maxBytes = if (settings.vodCacheSizeMode == VodCacheSizeMode.MANUAL) {
            settings.vodCacheSizeMb * 1024L * 1024L
        } else {
            // Auto size is a tenth of the free space, kept between 100 MiB and 4000 MiB. For
            // example, 20 GiB free gives 2 GiB. It is computed once per process and reused, even
            // if the free space changes later.
            autoCacheMaxBytes.takeIf { it > 0L }
                ?: (appContext.cacheDir.usableSpace / 10).coerceIn(100L * 1024 * 1024, 4000L * 1024 * 1024)
                    .also { autoCacheMaxBytes = it }
        }
        // The check and rebuild run under one lock, so two callers cannot open two caches at once.
        return synchronized(vodCacheLock) {
            // The non-local return leaves vodCache with the existing cache when its size still
            // matches.
            sharedSimpleCache?.takeIf { sharedCacheMaxBytes == maxBytes }?.let { return it }
            val dir = File(appContext.cacheDir, VOD_CACHE_DIR)
            val previous = sharedSimpleCache
            // Media3 allows one SimpleCache per folder, so the old cache is released before the
            // folder is reused.
            if (previous != null) {
                previous.release()
                // Renaming moves the old contents aside, so the new cache starts in an empty
                // folder under the same name.
                dir.renameTo(File(appContext.cacheDir, "${VOD_CACHE_DIR}_stale_${System.currentTimeMillis()}"))
            }
            deleteStaleVodCacheFolders(appContext)
            // The evictor gets its byte limit only here, which is why any change in size means
            // building a new cache.
            SimpleCache(dir, LeastRecentlyUsedCacheEvictor(maxBytes), vodDatabaseProvider(appContext)).also { cache ->
                // Sessions are evicted as the player closes: what the folder holds when the
                // process first opens it is left from an earlier run.
                if (previous == null) runBlocking(Dispatchers.IO) { clearStaleVodCache(cache) }
                // The cache and its size are stored together under the lock, so the check above
                // compares matching values.
                sharedSimpleCache = cache
                sharedCacheMaxBytes = maxBytes
            }
        }
    }

    fun vodCacheStatsLabel(context: Context): String {
        // Reads the shared cache under the lock, so a rebuild in progress is not seen halfway.
        val cache = synchronized(vodCacheLock) { sharedSimpleCache }
        val readMb = vodCacheBytesReadFromCache.get() / (1024.0 * 1024.0)
        // Shows 0 when no cache is open. For example, 1,572,864 bytes is shown as 1.5 MB.
        val sizeMb = (cache?.cacheSpace ?: 0L) / (1024.0 * 1024.0)
        // Locale.ROOT keeps the decimal point a dot whatever the device's language.
        return String.format(Locale.ROOT, "cache read %.1f MB, size %.1f MB", readMb, sizeMb)
    }

    /**
     * Process-wide state shared by every factory instance.
     */
    companion object {
        /**
         * Guards sharedSimpleCache, the size it was made with, and the creation of the database
         * provider.
         */
        val vodCacheLock = Any()

        /**
         * Volatile and public, so the cache can be read without the lock.
         */
        @Volatile
        var sharedSimpleCache: SimpleCache? = null

        /**
         * Atomic because cache reads may be counted from several loader threads.
         */
        val vodCacheBytesReadFromCache = AtomicLong(0L)

        private const val VOD_CACHE_DIR = "sysalin_vod_cache"
        /**
         * Manifests and playlists of these types are never cached.
         */
        private val adaptiveMimeTypes = setOf(MimeTypes.APPLICATION_M3U8, MimeTypes.APPLICATION_MPD, MimeTypes.APPLICATION_SS)

        /**
         * The byte limit the current shared cache was made with; 0 before any cache exists.
         */
        @Volatile private var sharedCacheMaxBytes = 0L

        /**
         * The auto size once computed; 0 until then.
         */
        @Volatile private var autoCacheMaxBytes = 0L

        @Volatile private var databaseProvider: StandaloneDatabaseProvider? = null

        /**
         * Double-checked: a volatile read avoids the lock, and the second check inside the lock
         * makes sure only one provider is created.
         */
        fun vodDatabaseProvider(context: Context): StandaloneDatabaseProvider =
            databaseProvider ?: synchronized(vodCacheLock) {
                databaseProvider ?: StandaloneDatabaseProvider(context.applicationContext).also { databaseProvider = it }
            }

        /**
         * Keys are copied to a list before removal. A key that fails to be removed is skipped, and
         * the rest are still removed.
         */
        suspend fun clearAllCachedResources(cache: SimpleCache) = withContext(Dispatchers.IO) {
            cache.keys.toList().forEach { key -> runCatching { cache.removeResource(key) } }
        }

        /**
         * Compared against trimmed, lowercased names, so "Host" and " host " are both dropped.
         */
        private val hopHeaders = setOf("host", "content-length", "connection", "transfer-encoding")

        /** Drops blank names/values and hop-by-hop headers a data source must set itself. */
        fun sanitizeHeaders(headers: Map<String, String>): Map<String, String> =
            headers.filter { (name, value) ->
                name.isNotBlank() && value.isNotBlank() && name.trim().lowercase() !in hopHeaders
            }.mapKeys { it.key.trim() }

        private fun pathOf(url: String): String =
            runCatching { Uri.parse(url).path }.getOrNull()?.lowercase(Locale.ROOT)
                ?: url.substringBefore('?').lowercase(Locale.ROOT)

        fun inferAdaptiveMimeTypeFromPath(url: String): String? {
            val path = pathOf(url)
            return when {
                path.endsWith(".m3u8") || path.endsWith(".m3u") -> MimeTypes.APPLICATION_M3U8
                path.endsWith(".mpd") -> MimeTypes.APPLICATION_MPD
                // Smooth Streaming URLs often end in ".ism/Manifest", which becomes "/manifest"
                // after lowercasing.
                path.endsWith(".ism") || path.endsWith(".isml") || path.endsWith("/manifest") -> MimeTypes.APPLICATION_SS
                else -> null
            }
        }

        fun normalizeMimeType(raw: String?): String? {
            // Parameters are cut and the value lowercased. For example, "Application/X-MpegURL;
            // charset=utf-8" becomes "application/x-mpegurl", which maps to HLS.
            val mime = raw?.substringBefore(';')?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() } ?: return null
            // Generic or page types give null so other clues can decide. Any other type passes
            // unchanged only when it starts with video/ or audio/.
            return when (mime) {
                "application/vnd.apple.mpegurl", "application/x-mpegurl", "audio/mpegurl", "audio/x-mpegurl" ->
                    MimeTypes.APPLICATION_M3U8
                "application/dash+xml" -> MimeTypes.APPLICATION_MPD
                "application/vnd.ms-sstr+xml" -> MimeTypes.APPLICATION_SS
                "video/x-matroska", "video/mkv" -> MimeTypes.VIDEO_MATROSKA
                "application/octet-stream", "binary/octet-stream", "text/plain", "text/html" -> null
                else -> mime.takeIf { it.startsWith("video/") || it.startsWith("audio/") }
            }
        }

        /**
         * When Content-Type is missing or normalizes to null, the filename from
         * Content-Disposition is tried next.
         */
        fun inferMimeTypeFromResponseHeaders(headers: Map<String, String>): String? {
            headers.entries.firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }
                ?.let { normalizeMimeType(it.value) }?.let { return it }
            val disposition = headers.entries.firstOrNull { it.key.equals("Content-Disposition", ignoreCase = true) }?.value
            val filename = disposition?.substringAfter("filename=", "")?.trim('"', ' ', '\'')?.takeIf { it.isNotBlank() }
            return filename?.let { inferMimeTypeFromPath("file:///$it") }
        }

        fun sniffManifestMimeType(chunk: String?): String? {
            // A leading byte-order mark and whitespace are skipped before matching.
            val text = chunk?.trimStart('\uFEFF', ' ', '\n', '\r', '\t') ?: return null
            return when {
                // HLS must begin with #EXTM3U. The XML manifests are matched anywhere, ignoring
                // case, since a declaration or comment may come first.
                text.startsWith("#EXTM3U") -> MimeTypes.APPLICATION_M3U8
                text.contains("<MPD", ignoreCase = true) -> MimeTypes.APPLICATION_MPD
                text.contains("<SmoothStreamingMedia", ignoreCase = true) -> MimeTypes.APPLICATION_SS
                else -> null
            }
        }

        fun inferMimeTypeFromPath(url: String): String? {
            // Adaptive extensions are checked first, and only then the progressive file
            // extensions.
            inferAdaptiveMimeTypeFromPath(url)?.let { return it }
            val path = pathOf(url)
            return when {
                path.endsWith(".mkv") -> MimeTypes.VIDEO_MATROSKA
                path.endsWith(".mp4") || path.endsWith(".m4v") -> MimeTypes.VIDEO_MP4
                path.endsWith(".webm") -> MimeTypes.VIDEO_WEBM
                path.endsWith(".ts") || path.endsWith(".m2ts") -> MimeTypes.VIDEO_MP2T
                path.endsWith(".avi") -> MimeTypes.VIDEO_AVI
                else -> null
            }
        }
    }
}
