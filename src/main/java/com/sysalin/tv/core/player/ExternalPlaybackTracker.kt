package com.sysalin.tv.core.player

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackProgressStore
import com.sysalin.tv.core.cloud.CloudLibraryPlaybackSessionStore
import com.sysalin.tv.core.cloud.CloudLibraryRepository
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.torrent.TorrentService
import com.sysalin.tv.core.tracking.TrackingCatalogReference
import com.sysalin.tv.core.tracking.TrackingEpisodeReference
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingScrobbleCoordinator
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.repository.AddonEventDispatcher
import com.sysalin.tv.data.repository.SkipInterval
import com.sysalin.tv.data.repository.SkipIntroRepository
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

/**
 * Follows playback in an external player app: launches it at the resume position (with the
 * subtitles and skip segments the settings forward), and when the player comes back saves the
 * progress, tells the addons and trackers, ends a torrent stream it owns, and offers the next
 * episode through [autoPlayNext].
 */
@Singleton
class ExternalPlaybackTracker @Inject constructor(
    @ApplicationContext private val appContext: Context,
    internal val watchProgressRepository: WatchProgressRepository,
    internal val trackingScrobbleCoordinator: TrackingScrobbleCoordinator,
    internal val addonEventDispatcher: AddonEventDispatcher,
    private val metaRepository: MetaRepository,
    private val episodeShufflePlayback: EpisodeShufflePlayback,
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    internal val skipIntroRepository: SkipIntroRepository,
    private val cloudLibraryRepository: CloudLibraryRepository,
    private val cloudPlaybackProgressStore: CloudLibraryPlaybackProgressStore,
    private val cloudPlaybackSessionStore: CloudLibraryPlaybackSessionStore,
    private val profileManager: ProfileManager,
    private val torrentService: TorrentService,
) {
    private val _autoPlayNext = MutableSharedFlow<ExternalAutoNextEpisode>(extraBufferCapacity = 1)

    /** The next episode to open once an external player has played one to the end. */
    val autoPlayNext: Flow<ExternalAutoNextEpisode> = _autoPlayNext.asSharedFlow()

    /** Whether the running session started the torrent stream and must stop it when it ends. */
    @Volatile
    internal var ownsTorrentStream: Boolean = false

    /** [ownsTorrentStream] for the session being launched, taken over once the launch succeeds. */
    @Volatile
    internal var pendingOwnsTorrentStream: Boolean = false

    private val lock = Any()
    private var session: ExternalPlaybackMetadata? = null
    private var pendingAutoNext: ExternalAutoNextEpisode? = null
    private var autoNextOverlayActive = false

    /**
     * Opens [url] in an external player for [metadata]: at the saved position unless
     * [startFromBeginning], with [subtitles] and the skip segments when the player settings forward
     * them. [ownsTorrentStream] says the session must stop the torrent stream when it ends.
     * False when no player app could be opened.
     */
    suspend fun launch(
        context: Context,
        url: String,
        title: String,
        headers: Map<String, String>,
        metadata: ExternalPlaybackMetadata,
        subtitles: List<SubtitleInput>,
        startFromBeginning: Boolean,
        ownsTorrentStream: Boolean,
    ): Boolean {
        val settings = playerSettingsDataStore.playerSettings.first()
        val position = if (startFromBeginning) 0L else resumePositionFor(metadata) ?: 0L
        val skipSegmentsJson = if (settings.externalPlayerSendSkipSegments) {
            val intervals = try {
                resolveSkipIntervals(metadata, metadata.videoId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Skip segments unavailable: ${e.message}")
                null
            }
            intervals.orEmpty().toSkipSegmentsJson()
        } else {
            ""
        }
        pendingOwnsTorrentStream = ownsTorrentStream
        val launched = launchPlayerLaunched(
            url = url,
            title = title,
            headers = headers,
            position = position,
            startFromBeginning = startFromBeginning,
            subtitles = if (settings.externalPlayerForwardSubtitles) subtitles else emptyList(),
            skipSegmentsJson = skipSegmentsJson,
            context = context,
        )
        if (launched) synchronized(lock) { session = metadata }
        return launched
    }

    /**
     * Ends the session when the external player returns, with the position and duration it
     * reported (0 when it reported none): saves the progress, stops an owned torrent stream and,
     * for an episode played to the end with auto-play on, offers the next episode.
     */
    suspend fun onPlaybackReturned(positionMs: Long, durationMs: Long) {
        val metadata = synchronized(lock) { session.also { session = null } } ?: return
        saveProgress(metadata, positionMs, durationMs)
        if (ownsTorrentStream) {
            ownsTorrentStream = false
            torrentService.stopStream()
        }
        val finished = durationMs > 0L && positionMs.toDouble() / durationMs >= FINISHED_FRACTION
        if (!finished || metadata.episode == null) return
        if (!playerSettingsDataStore.playerSettings.first().streamAutoPlayNextEpisodeEnabled) return
        val next = findNextEpisode(metadata) ?: return
        synchronized(lock) { pendingAutoNext = next }
        _autoPlayNext.emit(next)
    }

    /**
     * Claims [event] for navigation: true only for the episode offered last, and only once, so a
     * replayed or stale event opens nothing. A claim holds the auto-next overlay until
     * [releaseAutoNextOverlay].
     */
    fun claimAutoPlayNextNavigation(event: ExternalAutoNextEpisode): Boolean = synchronized(lock) {
        if (pendingAutoNext != event) return false
        pendingAutoNext = null
        autoNextOverlayActive = true
        true
    }

    /** Lets go of the auto-next overlay; with [clearPending], an unclaimed next episode too. */
    fun releaseAutoNextOverlay(clearPending: Boolean) {
        synchronized(lock) {
            autoNextOverlayActive = false
            if (clearPending) pendingAutoNext = null
        }
    }

    /**
     * Starts an external player for [url] with the extras the common players read (MX Player,
     * VLC, Just Player): title, start position, request headers, subtitles and skip segments.
     */
    internal fun doLaunch(
        url: String,
        title: String,
        headers: Map<String, String>,
        position: Long,
        startFromBeginning: Boolean,
        subtitles: List<SubtitleInput>,
        skipSegmentsJson: String,
        context: Context,
    ): Boolean {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(Uri.parse(url), "video/*")
            putExtra("title", title)
            putExtra("return_result", true)
            if (!startFromBeginning && position > 0L) {
                putExtra("position", position.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
                putExtra("extra_position", position)
            } else {
                putExtra("from_start", true)
            }
            if (headers.isNotEmpty()) {
                putExtra("headers", headers.flatMap { (name, value) -> listOf(name, value) }.toTypedArray())
            }
            if (subtitles.isNotEmpty()) {
                putExtra("subs", subtitles.map { Uri.parse(it.url) }.toTypedArray())
                putExtra("subs.name", subtitles.map { it.name ?: it.language.orEmpty() }.toTypedArray())
            }
            if (skipSegmentsJson.isNotEmpty()) putExtra("skip_segments", skipSegmentsJson)
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No external player for $url")
            false
        }
    }

    /** The saved position of the video [metadata] plays, when it is in progress. */
    internal suspend fun getResumePosition(metadata: ExternalPlaybackMetadata): Long? {
        val progress = watchProgressRepository.getProgress(metadata.contentId).first() ?: return null
        if (progress.videoId != metadata.videoId || !progress.isInProgress()) return null
        return progress.position.takeIf { it > 0L }
    }

    /**
     * What the trackers are told the session played: the movie, or the show with its episode,
     * under the catalogue ids its content id carries. Null when it carries none.
     */
    internal fun buildScrobbleItem(metadata: ExternalPlaybackMetadata): TrackingMediaReference? {
        val ids = parseTrackingExternalIds(metadata.contentId)
        if (ids.isEmpty) return null
        val isMovie = metadata.contentType.equals("movie", ignoreCase = true)
        val episode = metadata.episode
        return TrackingMediaReference(
            kind = if (isMovie) TrackingMediaKind.MOVIE else TrackingMediaKind.SHOW,
            ids = ids,
            title = metadata.contentName,
            year = metadata.year,
            episode = if (!isMovie && episode != null) {
                TrackingEpisodeReference(metadata.season, episode, metadata.episodeTitle)
            } else {
                null
            },
            catalog = TrackingCatalogReference(metadata.contentId, metadata.videoId),
        )
    }

    /** The episode after the one [metadata] played, from the title's meta (a random one in shuffle); specials are skipped. */
    private suspend fun findNextEpisode(metadata: ExternalPlaybackMetadata): ExternalAutoNextEpisode? {
        val meta = metaRepository.getMetaFromAllAddons(metadata.contentType, metadata.contentId)
            .first { it !is NetworkResult.Loading }
            .let { it as? NetworkResult.Success }?.data ?: return null
        val episodes = meta.videos
            .filter { (it.season ?: 0) > 0 && it.episode != null }
            .sortedWith(compareBy<Video>({ it.season }, { it.episode }))
        val index = episodes.indexOfFirst { it.id == metadata.videoId }.takeIf { it >= 0 }
            ?: episodes.indexOfFirst { it.season == metadata.season && it.episode == metadata.episode }
        val next = episodeShufflePlayback.nextEpisode(meta, metadata.videoId)
            ?: episodes.getOrNull(index + 1)?.takeIf { index >= 0 && it.hasAired } ?: return null
        return ExternalAutoNextEpisode(
            contentId = metadata.contentId,
            contentType = metadata.contentType,
            contentName = metadata.contentName,
            poster = metadata.poster,
            backdrop = metadata.backdrop,
            logo = metadata.logo,
            year = metadata.year,
            profileId = metadata.profileId,
            nextSeason = next.season,
            nextEpisode = next.episode,
            nextVideoId = next.id,
        )
    }

    private fun List<SkipInterval>.toSkipSegmentsJson(): String {
        if (isEmpty()) return ""
        val array = JSONArray()
        forEach { interval ->
            array.put(
                JSONObject()
                    .put("start", interval.startTime)
                    .put("end", interval.endTime)
                    .put("type", interval.type),
            )
        }
        return array.toString()
    }

    private companion object {
        const val TAG = "ExtPlaybackTracker"

        /** From this share of the duration on, an episode counts as played to the end. */
        const val FINISHED_FRACTION = 0.9
    }
}
