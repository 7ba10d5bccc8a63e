/*
 * Handles the player's callbacks for one playback session and writes the results into shared
 * `PlayerRuntimeController` state, the controller's `_uiState` flow and the `currentDiagnostics`
 * reference. State changes drive buffering and rebuffer accounting, stall and first-frame
 * watchdogs, seek telemetry, startup autoplay through `PlayerStartupPlaybackPolicy`, and
 * end-of-playback reporting. Play/pause changes drive progress saving, scrobble events and the
 * pause overlay. The first rendered frame, or the first READY under tunneling, closes the loading
 * overlay. Errors pass through an ordered chain of recovery attempts, and the first one that
 * claims the error stops the chain; only if none does is an error state shown.
 */
package com.sysalin.tv.ui.screens.player

import android.os.SystemClock
import android.util.Log
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ScrubbingModeParameters
import com.sysalin.tv.R
import com.sysalin.tv.core.player.DoviBridge
import com.sysalin.tv.core.player.LastPlaybackDiagnostics
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.repository.PlaybackIssueErrorInput
import com.sysalin.tv.kinohub.KinoHubLive
import java.net.SocketTimeoutException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update

/**
 * Takes its session inputs at construction and keeps no state of its own: flags, counters and jobs
 * are read from and written to `controller`. `currentDiagnostics` is a shared mutable reference,
 * so replacing its element here is seen by every other holder of that reference.
 */
internal class PlayerRuntimeControllerPlayerListener(
    private val controller: PlayerRuntimeController,
    private val player: ExoPlayer,
    private val currentDiagnostics: Ref.ObjectRef<LastPlaybackDiagnostics>,
    private val startPaused: Boolean,
    private val isTunneledPlayback: Boolean,
    private val playerSettings: PlayerSettings,
    private val allowEngineFailover: Boolean
) : Player.Listener {

        /**
         * Reacts only to seek discontinuities and only logs the target position; transitions,
         * auto-advances and removals are ignored.
         */
        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            // Callbacks that arrive while the player is being torn down are dropped, so they
            // cannot launch work on a player that is going away.
            if (controller.isReleasingPlayer) return
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                val targetPositionMs = newPosition.positionMs
                // The previous log job is cancelled first, so a burst of seeks leaves at most one
                // pending log job, the one for the latest seek.
                controller.seekSourceLogJob?.cancel()
                controller.seekSourceLogJob = controller.scope.launch {
                    Log.d("PlayerViewModel", "SEEK_SOURCE: positionMs=$targetPositionMs")
                }
            }
        }

        /**
         * Runs on every state change, and the order of its steps matters. Duration, timeline and
         * buffering flags are updated first. Rebuffer accounting, scrubbing reset, the
         * pre-first-frame overlay, watchdogs and seek telemetry follow, then the READY/ENDED/IDLE
         * actions. The stable-progress gate is refreshed last.
         */
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (controller.isReleasingPlayer) return
            controller.logScrobbleDiagnostic(
                "exo_playback_state",
                "playbackState=$playbackState playWhenReady=${player.playWhenReady} isPlaying=${player.isPlaying} userPaused=${controller.userPausedManually}"
            )
            if (playbackState == Player.STATE_READY) {
                // Reaching READY is one of three places that release the startup prefetch lock.
                // The tunneled first READY and `onRenderedFirstFrame` are the other two.
                controller.mediaSourceFactory.unlockStartupPrefetch()
            }
            // `player.duration` is negative (`C.TIME_UNSET`) while the length is unknown. It is
            // therefore clamped to 0 before use, and `lastKnownDuration` only ever grows, so a
            // later unknown reading never erases a known length.
            val playerDuration = player.duration
            if (playerDuration > controller.lastKnownDuration) {
                controller.lastKnownDuration = playerDuration
            }
            val isBuffering = playbackState == Player.STATE_BUFFERING
            controller.updatePlaybackTimeline(durationMs = playerDuration.coerceAtLeast(0L))
            // ENDED counts as playback ended only when the completion check passes. Its inputs are
            // whether a frame was shown, whether an error is displayed, and the larger of the
            // current and the best known duration. An ENDED reached without either of these
            // conditions leaves `isPlaybackEnded` false.
            val isPlaybackEnded = playbackState == Player.STATE_ENDED &&
                shouldTreatAsNaturalPlaybackCompletion(
                    hasRenderedFirstFrame = controller.hasRenderedFirstFrame,
                    hasError = !controller._uiState.value.error.isNullOrBlank(),
                    durationMs = maxOf(playerDuration.coerceAtLeast(0L), controller.lastKnownDuration)
                )
            controller._uiState.update {
                // While a seek is being settled, the helper may hide the buffering spinner. In
                // that case `isBuffering` is forced to false even in STATE_BUFFERING.
                val nextIsBuffering = if (SysalinExoPlayerPerformanceHelper.shouldSuppressBufferingUi(controller.suppressBufferingUiForSeek, controller.seekBufferingUiDeferred, isBuffering)) {
                    false
                } else {
                    isBuffering
                }
                it.copy(
                    isBuffering = nextIsBuffering,
                    isPlaybackEnded = isPlaybackEnded
                )
            }
            controller.updateAudioControlAvailability()

            if (playbackState == Player.STATE_BUFFERING) {
                // A rebuffer is counted only after the first frame and only when no interval is
                // open. Repeated BUFFERING callbacks during one stall therefore count once, and
                // buffering during startup is not a rebuffer.
                if (controller.hasRenderedFirstFrame && controller.rebufferStartedAtMs == 0L) {
                    controller.rebufferCount += 1
                    controller.rebufferStartedAtMs = SystemClock.elapsedRealtime()
                    controller.playbackAnalyticsDiagnostics.onRebufferStarted(player, controller.rebufferCount)
                    Log.i(
                        "PlayerViewModel",
                        "REBUFFER: count=${controller.rebufferCount} totalRebufferMs=${controller.rebufferTotalMs} bufferEngine=${currentDiagnostics.element.bufferEngineEnabled} dv7dovi=${controller.isExperimentalDv7ToDv81ActiveForCurrentPlayback} host=${controller.currentStreamUrl.safeHost()}"
                    )
                }
            } else if (controller.rebufferStartedAtMs != 0L) {
                // Any non-buffering state closes an open interval. Example: started at 10 000 ms
                // elapsed realtime, now 12 500 → 2 500 ms is added to `rebufferTotalMs`, and the
                // start mark returns to 0, which means no interval is open.
                val ended = SystemClock.elapsedRealtime()
                val duration = (ended - controller.rebufferStartedAtMs).coerceAtLeast(0L)
                controller.rebufferTotalMs += duration
                controller.rebufferStartedAtMs = 0L
                controller.playbackAnalyticsDiagnostics.onRebufferEnded(player, controller.rebufferTotalMs, duration)
            }

            // Reset predictive scrubbing mode on every playback state change.
            if (controller.isScrubbingModeActive) {
                // The flag is cleared before the parameters are reset. Passing default
                // `ScrubbingModeParameters` leaves the scrubbing tuning off until something turns
                // it on again.
                controller.isScrubbingModeActive = false
                controller._exoPlayer?.setScrubbingModeParameters(
                    ScrubbingModeParameters.Builder().build()
                )
            }

            // Buffering before any frame reopens the loading overlay only if the overlay feature
            // is enabled and the overlay is currently hidden, and then it also hides the controls.
            // Otherwise only the loading message is refreshed. Either way a diagnostic event is
            // recorded, tagged `overlay_reopened` in the first case.
            if (playbackState == Player.STATE_BUFFERING && !controller.hasRenderedFirstFrame) {
                controller._uiState.update {
                    if (it.loadingOverlayEnabled && !it.showLoadingOverlay) {
                        controller.recordLoadingDiagnosticEvent(
                            event = "buffering_before_first_frame",
                            message = controller.context.getString(R.string.player_loading_buffering),
                            playbackStateLabel = "overlay_reopened"
                        )
                        it.copy(
                            showControls = false,
                            showLoadingOverlay = true,
                            loadingMessage = controller.context.getString(R.string.player_loading_buffering)
                        )
                    } else {
                        controller.recordLoadingDiagnosticEvent(
                            event = "buffering_before_first_frame",
                            message = controller.context.getString(R.string.player_loading_buffering)
                        )
                        it.copy(
                            loadingMessage = controller.context.getString(R.string.player_loading_buffering)
                        )
                    }
                }
            }

            if (playbackState == Player.STATE_BUFFERING) {
                // The stall watchdog is armed on every BUFFERING state and cancelled on every
                // other state. A stall is therefore watched only while the player actually reports
                // buffering.
                controller.maybeScheduleStallWatchdog()
            } else {
                controller.cancelStallWatchdog()
            }

            if (playbackState == Player.STATE_BUFFERING &&
                controller.pendingSeekTelemetryAwaitingFirstFrame &&
                controller.pendingSeekTelemetryReadyAssumed
            ) {
                // Prior seek did not reach READY; next READY should be treated as a fresh seek settle state.
                controller.pendingSeekTelemetryReadyAtMs = 0L
                // -1 marks the READY latency as not measured, and 0 for the ready time marks that
                // READY has not yet been seen. The READY branch below checks the second of these
                // before it records a new latency.
                controller.pendingSeekTelemetryReadyLatencyMs = -1L
                controller.pendingSeekTelemetryReadyAssumed = false
            }

            when (playbackState) {
                Player.STATE_READY -> {
                    // Seek-to-READY latency is recorded only for a pending seek request, and only
                    // for the first READY after it. Example: requested at 1 000 ms wall time,
                    // READY at 1 350 → latency 350 ms. Both values are read from
                    // `System.currentTimeMillis()`.
                    if (controller.pendingSeekTelemetryRequestedAtMs > 0L && controller.pendingSeekTelemetryReadyAtMs <= 0L) {
                        controller.pendingSeekTelemetryReadyLatencyMs =
                            (System.currentTimeMillis() - controller.pendingSeekTelemetryRequestedAtMs).coerceAtLeast(0L)
                        controller.pendingSeekTelemetryReadyAtMs = System.currentTimeMillis()
                    }
                    // The startup policy gets a snapshot of the autoplay and first-frame flags and
                    // returns a next state plus one action. Only
                    // `shouldEnforceAutoplayOnFirstReady` is copied back unconditionally.
                    val readyTransition = PlayerStartupPlaybackPolicy.onStateReady(
                        current = PlayerStartupPlaybackPolicy.ReadyState(
                            shouldEnforceAutoplayOnFirstReady = controller.shouldEnforceAutoplayOnFirstReady,
                            hasRenderedFirstFrame = controller.hasRenderedFirstFrame,
                            userPausedManually = controller.userPausedManually,
                            startPaused = startPaused,
                            isTunneledPlayback = isTunneledPlayback
                        )
                    )
                    controller.shouldEnforceAutoplayOnFirstReady = readyTransition.nextState.shouldEnforceAutoplayOnFirstReady
                    // This holds whether a frame had already been rendered before this READY was
                    // processed. It is captured before the tunneled branch below can set the flag,
                    // and the tunneled action uses it to load chapters only on the first such
                    // READY.
                    val coldStartBeforeReady = controller.hasRenderedFirstFrame
                    // Only tunneled playback may mark the first frame from READY. Non-tunneled
                    // playback waits for `onRenderedFirstFrame`.
                    if (readyTransition.nextState.hasRenderedFirstFrame && isTunneledPlayback) {
                        controller.hasRenderedFirstFrame = true
                    }
                    when (val action = readyTransition.action) {
                        // Each resume action carries its own flags: setting `playWhenReady` and
                        // calling `play()` are applied independently, so an action may request
                        // either one, both or neither.
                        PlayerStartupPlaybackPolicy.ReadyAction.None -> Unit
                        is PlayerStartupPlaybackPolicy.ReadyAction.ColdStartPrime -> {
                            if (action.setPlayWhenReady) {
                                player.playWhenReady = true
                            }
                            if (action.callPlay) {
                                player.play()
                            }
                        }
                        is PlayerStartupPlaybackPolicy.ReadyAction.PreFirstFrameResume -> {
                            if (action.setPlayWhenReady) {
                                player.playWhenReady = true
                            }
                            if (action.callPlay) {
                                player.play()
                            }
                        }
                        is PlayerStartupPlaybackPolicy.ReadyAction.PostFirstFrameResume -> {
                            if (action.callPlay) {
                                player.play()
                            }
                        }
                        is PlayerStartupPlaybackPolicy.ReadyAction.TunneledFirstReady -> {
                            // Under tunneling this READY stands in for the first-frame callback.
                            // It repeats that callback's work here: unlocking prefetch, a
                            // synthetic first-frame analytics event, diagnostics, and closing the
                            // overlay.
                            controller.mediaSourceFactory.unlockStartupPrefetch()
                            controller.playbackAnalyticsDiagnostics.onSyntheticFirstFrame(player)
                            // Tunneled playback treats the first READY as its first frame: clear the
                            // post-play dismiss flag and apply the start/resume state here.
                            if (controller._uiState.value.postPlayDismissedForCurrentEpisode) {
                                controller._uiState.update { it.copy(postPlayDismissedForCurrentEpisode = false) }
                            }
                            if (action.setPlayWhenReady) {
                                player.playWhenReady = true
                            }
                            if (action.callPlay) {
                                player.play()
                            }
                            controller.finishLoadingDiagnostics("first_frame_ready")
                            currentDiagnostics.element = controller.recordFirstFrameDiagnostics(
                                player = player,
                                diagnostics = currentDiagnostics.element,
                                playerSettings = playerSettings
                            )
                            // `loadingProgress` jumps to 1 only if a progress value was being
                            // shown; a null progress stays null, so no bar appears that was not
                            // there before.
                            controller._uiState.update {
                                it.copy(
                                    showLoadingOverlay = false,
                                    loadingMessage = null,
                                    loadingProgress = if (it.loadingProgress != null) 1f else null,
                                    startupOverlayVisible = false
                                )
                            }
                            if (!coldStartBeforeReady) {
                                controller.loadExoChapters()
                            }
                        }
                    }
                    // Pending resume progress and any pending seek are applied on each READY. The
                    // pending seek is cleared right after use, so a later READY does not seek
                    // again.
                    controller.tryApplyPendingResumeProgress(player)
                    controller._uiState.value.pendingSeekPosition?.let { pendingSeek ->
                        player.seekTo(pendingSeek)
                        // When the performance helper is on, the buffering spinner is deferred. If
                        // the deferral is still set after `SEEK_BUFFERING_UI_DELAY_MS`, the
                        // startup overlay is shown. If seek suppression is active, it is lifted
                        // after a further `SEEK_SETTLE_BUFFERING_DELAY_MS` and the overlay is
                        // hidden again.
                        if (SysalinExoPlayerPerformanceHelper.enabled) {
                            controller.seekBufferingUiDeferred = true
                            // The earlier timer job is cancelled, so only the latest seek's delays
                            // can change the overlay.
                            controller.seekBufferingUiJob?.cancel()
                            controller.seekBufferingUiJob = controller.scope.launch {
                                delay(SEEK_BUFFERING_UI_DELAY_MS)
                                if (controller.seekBufferingUiDeferred) {
                                    controller.seekBufferingUiDeferred = false
                                    controller._uiState.update { it.copy(startupOverlayVisible = true) }
                                }

                                if (controller.suppressBufferingUiForSeek) {
                                    delay(SEEK_SETTLE_BUFFERING_DELAY_MS)
                                    controller.suppressBufferingUiForSeek = false
                                    controller._uiState.update { it.copy(startupOverlayVisible = false) }
                                }
                            }
                        }
                        controller._uiState.update { it.copy(pendingSeekPosition = null) }
                    }
                    controller.tryAutoSelectPreferredSubtitleFromAvailableTracks()

                    // Assigns a rebuilt copy of the current track-selection parameters. Once a
                    // frame has been rendered, this is skipped when the helper asks to guard track
                    // rebuilds; before the first frame it always runs.
                    if (!SysalinExoPlayerPerformanceHelper.shouldGuardTrackRebuild() || !controller.hasRenderedFirstFrame) {
                        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().build()
                    }
                    // Armed on every READY; it is cancelled on ENDED/IDLE below and in
                    // `onRenderedFirstFrame` and `onPlayerError`.
                    controller.maybeScheduleFirstFrameWatchdog()
                }
                Player.STATE_ENDED, Player.STATE_IDLE -> {
                    controller.cancelFirstFrameWatchdog()
                }
            }
            // On ENDED the rebuffer summary is logged whatever the outcome. Diagnostics are
            // finalized only when the result is still "Played", so a session already marked with
            // an error keeps that record.
            if (playbackState == Player.STATE_ENDED) {
                Log.i(
                    "PlayerViewModel",
                    "BUFFER_SUMMARY: rebuffers=${controller.rebufferCount} rebufferTotalMs=${controller.rebufferTotalMs} bufferEngine=${currentDiagnostics.element.bufferEngineEnabled} host=${controller.currentStreamUrl.safeHost()}"
                )
                if (currentDiagnostics.element.result == "Played") {
                    val rebuffers = controller.rebufferCount
                    val rebufferTotal = controller.rebufferTotalMs
                    currentDiagnostics.element = currentDiagnostics.element.copy(
                        rebufferCount = rebuffers,
                        rebufferTotalMs = rebufferTotal
                    )
                    currentDiagnostics.element = currentDiagnostics.element.copy(
                        vodCacheStatsText = controller.mediaSourceFactory.vodCacheStatsLabel(controller.context)
                    )
                    // The finished record is taken into a local value before launching, so the
                    // coroutine stores this exact copy even if `currentDiagnostics.element` is
                    // replaced later.
                    val playedDiagnostics = currentDiagnostics.element
                    controller.lastPlaybackDiagnosticsForReport = playedDiagnostics
                    controller.scope.launch {
                        controller.recordPlayedDiagnostics(
                            diagnostics = playedDiagnostics
                        )
                    }
                }
                // Natural-end handling runs for every ENDED state, including one that was not
                // counted as playback ended above.
                controller.handleNaturalPlaybackEnded()
            }
            controller.refreshStableProgressResetGate()
        }

        /**
         * Mirrors `isPlaying` into the UI state, then splits on it. Playing starts the progress
         * loops, the control auto-hide, the parental guide and a scrobble start, and clears the
         * manual-pause flag. Not playing updates the pause overlay, saves progress and may send a
         * pause or stop scrobble, depending on the playback state.
         */
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            controller.logScrobbleDiagnostic(
                "exo_is_playing_changed",
                "isPlaying=$isPlaying playbackState=${player.playbackState} playWhenReady=${player.playWhenReady} userPaused=${controller.userPausedManually}"
            )
            controller._uiState.update {
                it.copy(
                    isPlaying = isPlaying
                )
            }
            if (isPlaying) {
                // Any actual playback clears the manual-pause flag, so a later stop caused by
                // buffering or an error is not treated as a user pause.
                controller.userPausedManually = false
                controller.cancelPauseOverlay()
                controller.startProgressUpdates()
                controller.startWatchProgressSaving()
                controller.scheduleHideControls()
                controller.tryShowParentalGuide()
                controller.emitScrobbleStart()
            } else {
                // Only a manual pause shows the pause overlay.
                if (controller.userPausedManually) {
                    controller.schedulePauseOverlay()
                } else {
                    controller.cancelPauseOverlay()
                }
                // Progress updates stop only at ENDED or IDLE; a pause while READY keeps them
                // running so the displayed position stays live.
                if (player.playbackState == Player.STATE_ENDED ||
                    player.playbackState == Player.STATE_IDLE
                ) {
                    controller.stopProgressUpdates()
                }
                controller.stopWatchProgressSaving()
                // A stop caused by buffering saves progress only if needed and sends no scrobble.
                // Other non-playing states let `trackingActionForNonPlayingState` pick pause, stop
                // or nothing, and then always save progress.
                if (player.playbackState == Player.STATE_BUFFERING) {
                    controller.saveWatchProgressIfNeeded()
                } else {
                    when (trackingActionForNonPlayingState(player.playbackState)) {
                        TrackingScrobbleAction.PAUSE -> controller.emitPauseScrobbleForCurrentProgress()
                        TrackingScrobbleAction.STOP -> controller.emitStopScrobbleForCurrentProgress()
                        TrackingScrobbleAction.START, null -> Unit
                    }
                    controller.saveWatchProgress()
                }
            }
            // Refreshed after both branches, so the reset gate reflects the new playing state.
            controller.refreshStableProgressResetGate()
        }

        override fun onTracksChanged(tracks: Tracks) {
            controller.updateAvailableTracks(tracks)
        }

        /**
         * Size reports with a zero width or height, the unknown size, are ignored. The stored
         * resolution and the measurement report therefore only ever receive real dimensions.
         */
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            if (videoSize.width > 0 && videoSize.height > 0) {
                controller.currentVideoWidth = videoSize.width
                controller.currentVideoHeight = videoSize.height
                Log.d("PlayerViewModel", "onVideoSizeChanged: updated resolution to ${videoSize.width}x${videoSize.height}")
                KinoHubLive.onMeasured(
                    controller.navigationArgs.contentId,
                    controller.currentStreamUrl,
                    videoSize.width,
                    videoSize.height
                )
            }
        }

        /**
         * Runs on each rendered-first-frame callback, but `isColdStart` is true only the first
         * time in the session. Diagnostics and chapter loading therefore happen once, while the
         * overlay close, watchdog cancel and resume run every time.
         */
        override fun onRenderedFirstFrame() {
            val isColdStart = !controller.hasRenderedFirstFrame
            // The flag is set before anything else, so callbacks triggered by the steps below
            // already see that a frame was shown.
            controller.hasRenderedFirstFrame = true
            controller.mediaSourceFactory.unlockStartupPrefetch()
            if (isColdStart && controller._uiState.value.postPlayDismissedForCurrentEpisode) {
                controller._uiState.update { it.copy(postPlayDismissedForCurrentEpisode = false) }
            }
            controller.updateAudioControlAvailability()
            // Resume playback once the first frame is rendered, unless playback should start
            // paused or the user paused manually.
            if (!startPaused && !controller.userPausedManually) {
                player.playWhenReady = true
                player.play()
            }
            controller.refreshStableProgressResetGate()
            controller.cancelFirstFrameWatchdog()
            // Clears every loading marker at once, including `isLoading` and its start time, which
            // the tunneled READY path leaves unchanged.
            controller._uiState.update {
                it.copy(
                    showLoadingOverlay = false,
                    loadingMessage = null,
                    loadingProgress = if (it.loadingProgress != null) 1f else null,
                    isLoading = false,
                    loadingStartedAtMs = 0L,
                    startupOverlayVisible = false
                )
            }
            controller.finishLoadingDiagnostics("first_frame_rendered")
            if (isColdStart) {
                currentDiagnostics.element = controller.recordFirstFrameDiagnostics(
                    player = player,
                    diagnostics = currentDiagnostics.element,
                    playerSettings = playerSettings
                )
                controller.loadExoChapters()
            }
        }

        /**
         * Recovery steps run in a fixed order, and each returns once it claims the error. The
         * order is: the codec heuristic, background recovery, the DV fallbacks, the audio
         * fallbacks, timeout/NPE/holder/416 retries, then link refresh, the next source, an engine
         * switch, auto-retry and a server fallback. Only an error that none claims reaches the
         * final diagnostics and error UI.
         */
        override fun onPlayerError(error: PlaybackException) {
            // Timeout errors (1003) raised while the player is being released are ignored.
            if (controller.isReleasingPlayer && error.errorCode == PlaybackException.ERROR_CODE_TIMEOUT) {
                return
            }
            // The failure is reported and the first-frame watchdog is cancelled before any
            // recovery is tried, so even a recovered error has been counted.
            KinoHubLive.onFailed(controller.navigationArgs.contentId, controller.currentStreamUrl)
            controller.cancelFirstFrameWatchdog()
            val errorMessage = error.toDisplayMessage(controller.context)
            controller.cancelStableProgressReset()
            // The stream name comes from the UI state, then the controller's stream name, then the
            // file name, whichever is first non-null.
            val isVc1PlaybackFailure = Vc1VideoFormatHeuristics.isVc1PlaybackFailure(
                error = error,
                hasVc1VideoTrack = controller.currentVideoTrackIsLikelyVc1,
                sourceText = controller._uiState.value.currentStreamName ?: controller.streamName ?: controller.currentFilename
            )
            if (isVc1PlaybackFailure) {
                controller.handleVc1PlaybackFailure(errorMessage)
                return
            }
            // While in the background, a retryable error is not shown. The position is kept
            // (anything ≤ 0 is stored as 0) and a recovery job replaces any earlier one.
            if (controller.isInBackground && isRetryablePlaybackError(error)) {
                controller.backgroundCrashSavedPositionMs = player.currentPosition.takeIf { it > 0L } ?: 0L
                controller.pendingBackgroundCrashRecovery = true
                controller.errorRetryJob?.cancel()
                controller.errorRetryJob = controller.scope.launch {
                    controller.retryAfterBackgroundError()
                }
                return
            }
            // Dolby Vision decoder failure: manual Mode 2 is retried at Mode 1 first, otherwise
            // the stream falls back to HEVC. dv7Mode1ForcedStreamUrls keeps Mode 1 from being
            // retried again for the same stream.
            val isDvError = isDolbyVisionDecoderFailure(error)
            // The DV decoder branch applies only when DV-to-HEVC mapping is not already active,
            // which keeps it from looping once HEVC has been forced.
            if (isDvError && !controller.isMapDv7ToHevcActiveForCurrentPlayback) {
                // Mode 2 failed: force Mode 1 first (itself may fail; if so HEVC below).
                if (controller.isManualDv81Mode2ActiveForCurrentPlayback &&
                    controller.currentStreamUrl !in controller.dv7Mode1ForcedStreamUrls
                ) {
                    controller.dv7Mode1ForcedStreamUrls.add(controller.currentStreamUrl)
                    Log.i(
                        "PlayerViewModel",
                        "DV7_MODE2_PLAYBACK_FALLBACK: mode 2 decode failed; retrying stream at mode 1 host=${controller.currentStreamUrl.safeHost()}"
                    )
                    controller.retryCurrentStreamWithDv7Mode1Fallback(player.currentPosition)
                    return
                }
                // Mode 1 failed or Mode 2 wasn't active: skip all DV conversion for HEVC.
                if (controller.isExperimentalDv7ToDv81ActiveForCurrentPlayback &&
                    !controller.hasAttemptedDv7ToDv81ForCurrentPlayback
                ) {
                    controller.hasAttemptedDv7ToDv81ForCurrentPlayback = true
                    val probe = DoviBridge.probeRealtimeConversionSupport(sourceUrl = controller.currentStreamUrl)
                    controller.dv7ToDv81LastProbeReasonForCurrentPlayback = probe.reason
                    controller.dv7ToDv81BridgeVersionForCurrentPlayback = probe.bridgeVersion
                }
                // The URL is marked for forced HEVC before the retry, so the retried stream starts
                // with mapping active and this branch is skipped on its next error.
                controller.dv7ToHevcForcedStreamUrls.add(controller.currentStreamUrl)
                controller.retryCurrentStreamWithDolbyVisionFallback(player.currentPosition)
                return
            }
            // FAILED_RUNTIME_CHECK while DV conversion is active: retry Mode 2 at Mode 1 first,
            // otherwise force the HDR10 base layer.
            if (error.errorCode == PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK &&
                (controller.isExperimentalDv7ToDv81ActiveForCurrentPlayback || controller.isManualDv81Mode2ActiveForCurrentPlayback) &&
                !controller.isMapDv7ToHevcActiveForCurrentPlayback
            ) {
                // Mode 2 runtime check failed: first try Mode 1 before giving up on DV.
                if (controller.isManualDv81Mode2ActiveForCurrentPlayback &&
                    controller.currentStreamUrl !in controller.dv7Mode1ForcedStreamUrls
                ) {
                    controller.dv7Mode1ForcedStreamUrls.add(controller.currentStreamUrl)
                    Log.i(
                        "PlayerViewModel",
                        "DV7_MODE2_RUNTIME_CHECK_FALLBACK: mode 2 hit FAILED_RUNTIME_CHECK; retrying stream at mode 1 host=${controller.currentStreamUrl.safeHost()}"
                    )
                    controller.retryCurrentStreamWithDv7Mode1Fallback(player.currentPosition)
                    return
                }
                if (controller.isExperimentalDv7ToDv81ActiveForCurrentPlayback &&
                    !controller.hasAttemptedDv7ToDv81ForCurrentPlayback
                ) {
                    controller.hasAttemptedDv7ToDv81ForCurrentPlayback = true
                    val probe = DoviBridge.probeRealtimeConversionSupport(sourceUrl = controller.currentStreamUrl)
                    controller.dv7ToDv81LastProbeReasonForCurrentPlayback = probe.reason
                    controller.dv7ToDv81BridgeVersionForCurrentPlayback = probe.bridgeVersion
                }
                Log.i(
                    "PlayerViewModel",
                    "DV_RUNTIME_CHECK_FALLBACK: FAILED_RUNTIME_CHECK with DV conversion active; forcing HDR10 base layer for host=${controller.currentStreamUrl.safeHost()}"
                )
                controller.dv7ToHevcForcedStreamUrls.add(controller.currentStreamUrl)
                controller.retryCurrentStreamWithDolbyVisionFallback(player.currentPosition)
                return
            }
            // With automatic engine switching off, decoding and runtime-check failures first try
            // the next audio fallback step. They do so only when the failing renderer format is
            // audio or unknown, so a failing video decoder skips this step.
            val shouldFallbackOnNoSupportedTracks = !controller.autoSwitchInternalPlayerOnErrorEnabled &&
                (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
                    error.errorCode == PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK)
            if (shouldFallbackOnNoSupportedTracks) {
                val rendererFormatMime = (error as? ExoPlaybackException)?.rendererFormat?.sampleMimeType
                // Only trigger audio fallback for audio or unknown renderer formats.
                val isAudioOrUnknown = rendererFormatMime == null || MimeTypes.isAudio(rendererFormatMime)

                if (isAudioOrUnknown && controller.tryNextAudioFallbackStep(player.currentPosition)) {
                    return
                }
            }
            // The nested conditions form the next three steps. The error falls through when the
            // PCM fallback declines, the error is not an audio-track failure or no audio step is
            // left, and it is not a stuck-playback error or no audio step is left.
            if (!controller.tryAudioTrackPcmFallback(error)) {
                if (!isAudioTrackFailure(error) || !controller.tryNextAudioFallbackStep(player.currentPosition)) {
                    if (!(isStuckPlayingNoProgress(error) && controller.tryNextAudioFallbackStep(player.currentPosition))) {
                        // Walks the whole cause chain, so a socket timeout wrapped inside other
                        // exceptions still counts. A timeout is retried only while
                        // `timeoutRecoveryAttempts` is 0 or 1; that counter is not changed here.
                        val isTimeout = generateSequence<Throwable>(error) { it.cause }
                            .any { it is SocketTimeoutException }
                        if (isTimeout && controller.timeoutRecoveryAttempts < 2) {
                            controller.retryCurrentStreamAfterTimeout(player.currentPosition)
                            return
                        }
                        // The unexpected-NPE and media-period-holder retries each happen once per
                        // stream. The flag is set before the retry, so a repeat of the same crash
                        // falls through to later steps.
                        if (isUnexpectedLoaderNullPointer(error) && !controller.hasRetriedCurrentStreamAfterUnexpectedNpe) {
                            controller.hasRetriedCurrentStreamAfterUnexpectedNpe = true
                            controller.retryCurrentStreamAfterUnexpectedNpe(player.currentPosition)
                            return
                        }
                        if (isMediaPeriodHolderStateCrash(error) &&
                            !controller.hasRetriedCurrentStreamAfterMediaPeriodHolderCrash
                        ) {
                            controller.hasRetriedCurrentStreamAfterMediaPeriodHolderCrash = true
                            controller.retryCurrentStreamAfterMediaPeriodHolderCrash(player.currentPosition)
                            return
                        }
                        // HTTP 416 means the requested byte range cannot be served. That case
                        // restarts from the beginning instead of the current position, and only
                        // once.
                        val invalidResponseCode = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
                        if (invalidResponseCode == 416 &&
                            !controller.hasRetriedCurrentStreamAfter416
                        ) {
                            controller.hasRetriedCurrentStreamAfter416 = true
                            controller.retryCurrentStreamFromStartAfter416()
                            return
                        }
                        // Each of these helpers returns true when it has taken over recovery. The
                        // order decides which strategy wins when several could apply, so
                        // reordering them changes behaviour.
                        if (controller.tryParsingErrorProbeFallback(error, errorMessage, allowEngineFailover, player.currentPosition, controller.userPausedManually)) {
                            return
                        }
                        if (controller.tryRefreshExpiredLinkAfterError(errorMessage)) return
                        if (controller.tryFallbackToNextSourceAfterError(errorMessage)) return
                        if (controller.maybeAutoSwitchInternalPlayerOnStartupError(errorMessage, allowEngineFailover)) {
                            return
                        }
                        if (controller.attemptAutoRetry(error, errorMessage)) return
                        if (controller.tryServerFallback()) return
                        // The error closes any open rebuffer interval, so the totals in the error
                        // record include the stall that ended in failure. Example: opened at 40
                        // 000 ms, now 43 000 → 3 000 ms is added.
                        if (controller.rebufferStartedAtMs != 0L) {
                            val ended = SystemClock.elapsedRealtime()
                            val duration = (ended - controller.rebufferStartedAtMs).coerceAtLeast(0L)
                            controller.rebufferTotalMs += duration
                            controller.rebufferStartedAtMs = 0L
                            controller.playbackAnalyticsDiagnostics.onRebufferEnded(player, controller.rebufferTotalMs, duration)
                        }
                        // The error record overrides the result with "Error: " plus the display
                        // message, so the ENDED handler above will not treat this session as
                        // played.
                        val errorDiagnostics = currentDiagnostics.element.copy(
                            rebufferCount = controller.rebufferCount,
                            rebufferTotalMs = controller.rebufferTotalMs,
                            result = "Error: $errorMessage"
                        )
                        controller.lastPlaybackDiagnosticsForReport = errorDiagnostics
                        // Keeps the structured error for a later issue report. The HTTP status is
                        // looked up through the error's own helper, which may find it deeper than
                        // the direct cause checked for 416.
                        controller.lastPlaybackIssueError = PlaybackIssueErrorInput(
                            errorMessage = errorMessage,
                            errorCode = error.errorCode,
                            errorCodeName = error.errorCodeName,
                            exceptionClass = error::class.java.name,
                            causeClass = error.cause?.javaClass?.name,
                            causeMessage = error.cause?.message,
                            httpStatus = error.findInvalidResponseCodeException()?.responseCode
                        )
                        controller.scope.launch {
                            controller.recordPlayerErrorDiagnostics(
                                diagnostics = errorDiagnostics
                            )
                        }
                        // Only a fatal error that nothing claimed cancels the next-episode
                        // autoplay; recovered errors leave it in place.
                        controller.cancelNextEpisodeAutoPlayOnFatalError()
                        val shouldOfferInAppMpvSwitch = controller.offersInAppMpvSwitch(error)
                        // The terminal error state clears every loading and pause flag and the
                        // ended flag, so the error is the only overlay shown. It records whether
                        // the failure offers a switch to the in-app alternative engine.
                        controller._uiState.update {
                            it.copy(
                                isPlaybackEnded = false,
                                showLoadingOverlay = false,
                                isLoading = false,
                                loadingStartedAtMs = 0L,
                                showPauseOverlay = false,
                                error = errorMessage,
                                playbackFailureOffersMpvSwitch = shouldOfferInAppMpvSwitch,
                                engineFailureCause = null
                            )
                        }
                    }
                }
            }
        }

}
