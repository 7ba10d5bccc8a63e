/*
 * Shows a once-per-second readout of playback stats built from the view model's ExoPlayer. One
 * LaunchedEffect first waits for the player to be ready and, if needed, probes the stream's size.
 * It then loops, building a PlayerSnapshot, passing it to DebugStatsSampler on the IO dispatcher
 * and storing the returned list in sampleState, which the Column below renders.
 * fallbackFileSizeState is written at most once by the probe and read by every later snapshot.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import androidx.tv.material3.Text
import com.sysalin.tv.core.network.StreamSpeedTester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Translucent stat read-out of playback stats shown in the player.
 *
 * 1 Hz refresh.
 */
@Composable
fun PlayerDebugStatsOverlay(
    viewModel: PlayerViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // remember keeps one sampler across recompositions, so each sample call goes to the same
    // instance.
    val sampler = remember { DebugStatsSampler(context) }
    // Starts empty, so nothing is drawn until the first sample, which comes at least about 2 s
    // after launch because of the wait and grace delay.
    val sampleState = remember { mutableStateOf<List<DebugStat>>(emptyList()) }

    // Fallback size lookup: when currentFileSizeBytes is null, wait until the player reaches
    // the ready state (or 30 s pass), then probe the stream's content length once.
    val fallbackFileSizeState = remember { mutableStateOf<Long?>(null) }
    // Keyed on Unit, so it starts once when the overlay enters composition and is cancelled when
    // it leaves; the delay calls are where cancellation takes effect.
    LaunchedEffect(Unit) {
        var waitedMs = 0L
        while (true) {
            val ready = viewModel.exoPlayer?.playbackState == Player.STATE_READY
            // A null exoPlayer counts as not ready. If the player never becomes ready, the loop
            // runs 120 steps of 250 ms and breaks once waitedMs reaches 30,000.
            if (ready || waitedMs >= 30_000L) break
            delay(250)
            waitedMs += 250
        }
        // Extra grace period in case the player is still settling its initial buffer.
        delay(2_000)
        if (viewModel.currentFileSizeBytes == null) {
            val url = viewModel.currentStreamUrl
            if (url.isNotBlank()) {
                val probed = StreamSpeedTester.getStreamContentLength(url, viewModel.currentHeaders)
                // A result of 0 or below leaves the fallback null, and the probe is not retried.
                if (probed > 0) fallbackFileSizeState.value = probed
            }
        }

        while (true) {
            val player = viewModel.exoPlayer
            // When there is no player, snapshot is null and the sampler still receives that null.
            val snapshot = player?.let {
                // For example, buffered 12,000 and current 12,500 gives 0 rather than -500.
                val buf = (it.bufferedPosition - it.currentPosition).coerceAtLeast(0L)
                // A throwing accessor yields the default (-1, or 0 for dropped frames) instead of
                // ending the loop.
                // Format.bitrate is in bits per second; a known value is converted to kbps.
                val videoKbps = runCatching { it.videoFormat?.bitrate?.let { b -> if (b > 0) b / 1000 else b } }.getOrNull() ?: -1
                val audioKbps = runCatching { it.audioFormat?.bitrate?.let { b -> if (b > 0) b / 1000 else b } }.getOrNull() ?: -1
                val duration = runCatching { it.duration }.getOrNull() ?: -1L
                val dropped = runCatching { it.videoDecoderCounters?.droppedBufferCount }.getOrNull() ?: 0
                PlayerSnapshot(
                    bufferedAheadMs = buf,
                    videoBitrateKbps = videoKbps,
                    audioBitrateKbps = audioKbps,
                    durationMs = duration,
                    droppedFrames = dropped,
                    // Prefer the view model's size; fall back to the probed one.
                    fileSizeBytes = viewModel.currentFileSizeBytes ?: fallbackFileSizeState.value,
                    nativeHeapBytes = viewModel.playerNativeMemoryBytes
                )
            }

            // The result is written back after withContext returns, on the effect's own
            // dispatcher, and the state write triggers recomposition.
            val stats = withContext(Dispatchers.IO) { sampler.sample(snapshot) }
            sampleState.value = stats
            // The wait starts after sampling ends, so each cycle takes 1 s plus the sampling time.
            delay(1_000L)
        }
    }

    val stats = sampleState.value
    // Returning early emits no layout, so the modifier is not applied either.
    if (stats.isEmpty()) return

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0x99000000))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        stats.forEach { stat ->
            Row {
                Text(
                    text = stat.label,
                    color = Color(0xFF8A8A8A),
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.width(64.dp)
                )
                // DANGER and WARNING values are bold red and amber; NORMAL values are
                // regular-weight near-white.
                val (valueColor, valueWeight) = when (stat.severity) {
                    DebugStatSeverity.DANGER  -> Color(0xFFF44336) to FontWeight.Bold
                    DebugStatSeverity.WARNING -> Color(0xFFFFB300) to FontWeight.Bold
                    DebugStatSeverity.NORMAL  -> Color(0xFFF0F0F0) to FontWeight.Normal
                }
                Text(
                    text = stat.value,
                    color = valueColor,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = valueWeight
                )
            }
        }
    }
}
