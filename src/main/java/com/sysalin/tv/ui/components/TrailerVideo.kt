/*
 * Plays a trailer through a shared player pool. On entering composition, it asks the pool for a
 * player under an owner token, then hands that player to a PlayerView. It gives the player back
 * when the URLs change or when the composable leaves. The callbacks are read through updated
 * state, so new lambdas take effect without restarting playback.
 */
package com.sysalin.tv.ui.components

import android.graphics.Color
import androidx.annotation.OptIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.sysalin.tv.core.player.LocalTrailerPlayerPool

/**
 * A trailer playing in the trailer pool's player while this is shown: [videoUrl] (with
 * [audioUrl] beside it), restarted when they change and stopped when this leaves the screen.
 */
@OptIn(UnstableApi::class)
@Composable
fun TrailerVideo(
    videoUrl: String,
    audioUrl: String?,
    muted: Boolean,
    modifier: Modifier,
    onFirstFrameRendered: () -> Unit = {},
    onEnded: () -> Unit = {},
    onError: () -> Unit = {},
) {
    // With no pool in the composition, nothing is drawn and no player is requested.
    val pool = LocalTrailerPlayerPool.current ?: return
    // An identity token unique to this composition, passed to both play and release so the pool
    // can tell this caller from others.
    val owner = remember { Any() }
    val player = remember { mutableStateOf<ExoPlayer?>(null) }
    // The listener below calls through these, so it always reaches the latest lambdas even though
    // it was created only once per URL pair.
    val firstFrame by rememberUpdatedState(onFirstFrameRendered)
    val ended by rememberUpdatedState(onEnded)
    val failed by rememberUpdatedState(onError)
    // Keyed only on the URLs. A new muted value or new callbacks do not restart playback; muted is
    // read at start and afterwards applied by the effect below.
    DisposableEffect(videoUrl, audioUrl) {
        player.value = pool.play(owner, videoUrl, audioUrl, muted, object : Player.Listener {
            override fun onRenderedFirstFrame() = firstFrame()

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) ended()
            }

            override fun onPlayerError(error: PlaybackException) = failed()
        })
        onDispose {
            // The player is cleared before it goes back to the pool, so the view's update step
            // stops pointing at a player this call no longer owns.
            player.value = null
            pool.release(owner)
        }
    }
    // Runs again when either the mute flag or the player changes, so a player handed over after a
    // URL change also gets the current volume.
    LaunchedEffect(muted, player.value) { player.value?.volume = if (muted) 0f else 1f }
    // update compares players by identity and swaps the view's player only when it differs,
    // including setting it to null after disposal.
    AndroidView(
        modifier = modifier,
        // Transparent until the first frame, so what is drawn under it (a backdrop) shows meanwhile.
        factory = { context ->
            PlayerView(context).apply {
                useController = false
                setShutterBackgroundColor(Color.TRANSPARENT)
            }
        },
        update = { view -> if (view.player !== player.value) view.player = player.value },
    )
}
