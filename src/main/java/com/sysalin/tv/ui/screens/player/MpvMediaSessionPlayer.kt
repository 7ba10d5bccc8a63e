/*
 * Presents MPV playback to a Media3 MediaSession as a one-item SimpleBasePlayer bound to the main
 * looper. getState builds the whole player state from a fresh snapshot on each call. It is re-run
 * only after refresh invalidates the cached state. Session commands flow the other way: play/pause
 * and seeks go to the command target and report completion at once, without waiting for MPV.
 */
package com.sysalin.tv.ui.screens.player

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.util.UnstableApi
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * Minimal Player bridge for the MPV surface. A MediaSession reads transport state
 * through this adapter and sends play/pause and seek commands back to MPV.
 */
@UnstableApi
class MpvMediaSessionPlayer(
    private val snapshotProvider: () -> MpvMediaSessionSnapshot,
    private val commandTarget: MpvMediaSessionCommandTarget
) : SimpleBasePlayer(Looper.getMainLooper()) {

    /**
     * Makes SimpleBasePlayer call getState again; without it the session keeps showing the last
     * snapshot's position and play state.
     */
    fun refresh() {
        invalidateState()
    }

    override fun getState(): State {
        val snapshot = snapshotProvider()
        val commands = Player.Commands.Builder()
            .addAll(
                COMMAND_PLAY_PAUSE,
                COMMAND_RELEASE,
                COMMAND_GET_CURRENT_MEDIA_ITEM,
                COMMAND_GET_METADATA,
                COMMAND_GET_TIMELINE,
                COMMAND_GET_TRACKS,
                COMMAND_GET_AUDIO_ATTRIBUTES,
                COMMAND_GET_VOLUME,
                COMMAND_GET_MEDIA_ITEMS_METADATA
            )
            .apply {
                // Seek commands are advertised only for seekable media, so controllers hide
                // seeking on live or unseekable streams.
                if (snapshot.isSeekable) {
                    addAll(
                        COMMAND_SEEK_BACK,
                        COMMAND_SEEK_FORWARD,
                        COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM
                    )
                }
            }
            .build()
        // Converts to microseconds, e.g. 90_000 ms becomes 90_000_000 µs; zero or negative
        // durations are reported as unknown.
        val durationUs = snapshot.durationMs.takeIf { it > 0 }?.times(1_000) ?: C.TIME_UNSET
        val mediaItemData = MediaItemData.Builder(snapshot.mediaId)
            .setMediaItem(snapshot.mediaItem)
            .setMediaMetadata(snapshot.mediaItem.mediaMetadata)
            .setDurationUs(durationUs)
            .setIsSeekable(snapshot.isSeekable)
            .build()
        return State.Builder()
            .setAvailableCommands(commands)
            .setPlayWhenReady(snapshot.isPlaying, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
            .setPlaybackState(
                when {
                    // Ended wins over buffering when both flags are set, and anything else counts
                    // as ready.
                    snapshot.isEnded -> STATE_ENDED
                    snapshot.isBuffering -> STATE_BUFFERING
                    else -> STATE_READY
                }
            )
            .setSeekBackIncrementMs(SEEK_BACK_INCREMENT_MS)
            .setSeekForwardIncrementMs(SEEK_FORWARD_INCREMENT_MS)
            .setPlaybackParameters(PlaybackParameters(snapshot.speed))
            .setContentPositionMs(snapshot.positionMs.coerceAtLeast(0L))
            .setContentBufferedPositionMs(
                PositionSupplier.getConstant(
                    snapshot.bufferedPositionMs.coerceAtLeast(snapshot.positionMs)
                )
            )
            .setPlaylist(listOf(mediaItemData))
            .setCurrentMediaItemIndex(0)
            .build()
    }

    /**
     * Completes immediately; the session sees success even before MPV has applied the change.
     */
    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        commandTarget.setPlayWhenReady(playWhenReady)
        return Futures.immediateVoidFuture()
    }

    override fun handleSeek(
        mediaItemIndex: Int,
        positionMs: Long,
        seekCommand: Int
    ): ListenableFuture<*> {
        // The playlist holds only index 0, so seeks aimed at any other index are dropped; negative
        // positions are clamped to 0.
        if (mediaItemIndex == 0) {
            commandTarget.seekTo(positionMs.coerceAtLeast(0L))
        }
        return Futures.immediateVoidFuture()
    }

    /**
     * Releasing the session player does nothing to MPV itself.
     */
    override fun handleRelease(): ListenableFuture<*> = Futures.immediateVoidFuture()

    companion object {
        // Reported to the session as the seek-back and seek-forward steps, 5 s back and 15 s
        // forward.
        private const val SEEK_BACK_INCREMENT_MS = 5_000L
        private const val SEEK_FORWARD_INCREMENT_MS = 15_000L
    }
}
