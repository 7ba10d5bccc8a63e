/*
 * Turns the result of an external-player session into a saved watch-progress record for the
 * profile, then reports the same position to tracking. Saving always happens first. The tracking
 * report is skipped when the computed percentage is zero or the view model cannot build a scrobble
 * item. The tracking report sends a START event followed at once by a STOP event, so each run
 * produces one complete tracking session.
 */
package com.sysalin.tv.ui.screens.stream

import android.util.Log
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import com.sysalin.tv.domain.model.WatchProgress

internal class ExternalPlayerProgressSaver(
    private val contentId: String,
    private val playbackInfo: StreamPlaybackInfo,
    private val videoId: String,
    private val positionMs: Long,
    private val effectiveDuration: Long,
    private val viewModel: StreamScreenViewModel,
) {
    suspend fun run() {
        val watchProgress = WatchProgress(
            contentId = contentId,
            contentType = playbackInfo.contentType ?: "movie",
            name = playbackInfo.contentName ?: playbackInfo.title,
            poster = playbackInfo.poster,
            backdrop = playbackInfo.backdrop,
            logo = playbackInfo.logo,
            videoId = videoId,
            season = playbackInfo.season,
            episode = playbackInfo.episode,
            episodeTitle = playbackInfo.episodeTitle,
            position = positionMs,
            duration = effectiveDuration,
            lastWatched = System.currentTimeMillis(),
        )
        Log.d(
            "StreamScreenViewModel",
            "Saving external player progress: pos=${positionMs}ms, dur=${effectiveDuration}ms, content=$contentId, video=$videoId",
        )
        viewModel.watchProgressRepository.saveProgress(watchProgress, playbackInfo.profileId)
        // Example: positionMs 30000 with effectiveDuration 120000 gives 25%. A position past the
        // end is clamped to 100, and a zero or negative duration gives 0, which the next line
        // treats as nothing to report.
        val progressPct = if (effectiveDuration > 0L) {
            ((positionMs.toFloat() / effectiveDuration.toFloat()) * 100f).coerceIn(0f, 100f)
        } else {
            0f
        }
        if (progressPct <= 0f) return
        val item = viewModel.buildScrobbleItem(playbackInfo) ?: return
        // START is sent at 0% and immediately followed by STOP at the real percentage. The tracker
        // therefore sees one finished session ending at the saved position.
        viewModel.trackingScrobbleCoordinator.scrobble(
            TrackingScrobbleAction.START,
            TrackingScrobbleEvent(item, 0.0),
        )
        viewModel.trackingScrobbleCoordinator.scrobble(
            TrackingScrobbleAction.STOP,
            TrackingScrobbleEvent(item, progressPct.toDouble()),
        )
    }
}
