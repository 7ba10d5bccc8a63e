package com.sysalin.tv.kinohub

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.sysalin.tv.core.network.NetworkResult
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.withTimeoutOrNull

/**
 * KinoHub — summary of the available stream versions for the detail screen.
 *
 * Fetches streams from all addons on its own; once the flow emits a
 * `NetworkResult.Success` that's non-empty, the summary fades in.
 */
@Composable
fun KinoHubVersionsSummary(
    type: String,
    videoId: String,
    modifier: Modifier = Modifier,
    /**
     * Passed through to [KhAvailSummary]. Defaults to false.
     */
    narrow: Boolean = false
) {
    val context = LocalContext.current
    // A change of type or videoId cancels the running fetch and starts a new one.
    val avail by produceState<KinoHubAvail?>(initialValue = null, type, videoId) {
        // EntryPointAccessors.fromApplication works from the application context.
        val appContext = context.applicationContext
        val entryPoint = EntryPointAccessors.fromApplication(
            appContext,
            KinoHubStreamsEntryPoint::class.java
        )
        val repo = entryPoint.streamRepository()

        // Hard timeout so slow / dead addons can't keep the summary loading forever.
        withTimeoutOrNull(30_000L) {
            repo.getStreamsFromAllAddons(type = type, videoId = videoId)
                .collect { result ->
                    if (result is NetworkResult.Success) {
                        // Each Success is turned into a fresh summary from every stream it
                        // carries, so later emissions replace earlier ones.
                        val streams = result.data.flatMap { it.streams }
                        val infos = streams.map { s ->
                            KinoHubStreamInfo.parse(
                                name = s.name,
                                title = s.title,
                                description = s.description,
                                filename = s.behaviorHints?.filename,
                                videoSize = s.behaviorHints?.videoSize
                            )
                        }
                        // An empty result keeps the previous summary; with none yet, the section
                        // stays hidden. After the timeout, the last summary stays shown.
                        if (infos.isNotEmpty()) value = KinoHubAvail.of(infos)
                    }
                }
        }
    }

    AnimatedVisibility(
        visible = avail != null,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(420))
    ) {
        avail?.let { KhAvailSummary(it, false, narrow = narrow) }
    }
}
