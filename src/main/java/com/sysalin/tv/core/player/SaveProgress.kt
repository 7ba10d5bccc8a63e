package com.sysalin.tv.core.player

import android.util.Log
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import com.sysalin.tv.data.repository.AddonPlayerAction
import com.sysalin.tv.data.repository.AddonPlayerEventTarget
import com.sysalin.tv.domain.model.WatchProgress
import java.io.IOException

/**
 * Saves watch progress, notifies addons of the stop and scrobbles the session.
 */
internal suspend fun ExternalPlaybackTracker.saveProgress(
    metadata: ExternalPlaybackMetadata,
    positionMs: Long,
    effectiveDuration: Long,
    explicitPercent: Float? = null,
) {
    val watchProgress = WatchProgress(
        contentId = metadata.contentId,
        contentType = metadata.contentType,
        name = metadata.contentName,
        poster = metadata.poster,
        backdrop = metadata.backdrop,
        logo = metadata.logo,
        videoId = metadata.videoId,
        season = metadata.season,
        episode = metadata.episode,
        episodeTitle = metadata.episodeTitle,
        position = positionMs,
        duration = effectiveDuration,
        lastWatched = System.currentTimeMillis(),
        progressPercent = explicitPercent,
    )

    Log.d("ExtPlaybackTracker", "Saving progress: pos=${positionMs}ms, dur=${effectiveDuration}ms, content=${metadata.contentId}, video=${metadata.videoId}, progressPct=${watchProgress.progressPercentage}, isInProgress=${watchProgress.isInProgress()}")

    // Saving is best-effort: a failed write must not skip the events below.
    try {
        // Only IOException is caught; any other exception still propagates and skips the events
        // below.
        watchProgressRepository.saveProgress(watchProgress, metadata.profileId)
    } catch (e: IOException) {
        Log.w("ExtPlaybackTracker", "Watch progress could not be saved", e)
    }
    // 30000 ms of 120000 ms gives 25. A zero duration gives 0 instead of dividing by zero, and a
    // position past the duration is clamped to 100.
    val percent = if (effectiveDuration > 0) (positionMs.toFloat() / effectiveDuration.toFloat() * 100f).coerceIn(0f, 100f) else 0f

    // The stop event fires when something was played (percent > 0) or the
    // explicit percent says the end was reached (>= 100), even when position
    // and duration are 0.
    val hasExplicitEnd = explicitPercent != null && explicitPercent >= 100f
    val hasPlaybackContent = percent > 0f || hasExplicitEnd
    if (hasPlaybackContent) {
        // When the position is 0 but an explicit end was reported, the duration is sent as the
        // stop position so addons see completion.
        addonEventDispatcher.player(
            target = AddonPlayerEventTarget(
                type = metadata.contentType,
                videoId = metadata.videoId.ifBlank { metadata.contentId },
            ),
            action = AddonPlayerAction.STOP,
            currentTimeMs = if (positionMs > 0L) positionMs else if (hasExplicitEnd) effectiveDuration else positionMs,
            durationMs = effectiveDuration,
        )
    }

    // Scrobble only when some of the video was played.
    if (percent > 0f) {
        // The whole session is reported after the fact as START at 0 and then STOP at the reached
        // percent. A null item skips scrobbling.
        buildScrobbleItem(metadata)?.let { item ->
            trackingScrobbleCoordinator.scrobble(TrackingScrobbleAction.START, TrackingScrobbleEvent(item, progressPercent = 0.0))
            trackingScrobbleCoordinator.scrobble(TrackingScrobbleAction.STOP, TrackingScrobbleEvent(item, progressPercent = percent.toDouble()))
        }
    }
}
