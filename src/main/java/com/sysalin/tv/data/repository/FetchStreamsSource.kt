/*
 * Runs the local-plugin part of a stream search as one job among several that share a result
 * channel. When compatible plugins exist, it resolves a TMDB id, builds a plugin request and
 * streams plugin results into the channel, either at once or once the paused flag is false. In
 * every case the job counts itself done, and the job whose count reaches the total closes the
 * channel.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.core.plugin.resolvePluginSeasonEpisode
import com.sysalin.tv.domain.model.AddonStreams
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest

internal suspend fun fetchStreamsSource(
    hasCompatiblePlugins: Boolean,
    impl: StreamRepositoryImpl,
    videoId: String,
    type: String,
    season: Int?,
    episode: Int?,
    continuePluginOnly: Boolean,
    completedJobs: AtomicInteger,
    totalJobs: Int,
    resultChannel: Channel<AddonStreams>,
    priorityBingeGroup: String?,
    preferredPluginOnly: Boolean
) {
    try {
    if (hasCompatiblePlugins) {
    try {
        val tmdbId = impl.tmdbService.ensureTmdbId(videoId, type)
        Log.d("StreamRepositoryImpl", "Video ID: $videoId -> TMDB ID: $tmdbId (type: $type)")
        impl.buildPluginRequest(tmdbId, type, videoId)?.let { localPluginRequest ->
            val (pluginSeason, pluginEpisode) = resolvePluginSeasonEpisode(videoId, season, episode)
            val pluginSearchBlock: suspend () -> Unit = {
                impl.streamLocalPlugins(
                    localPluginRequest.id,
                    localPluginRequest.mediaType,
                    localPluginRequest.source,
                    pluginSeason,
                    pluginEpisode,
                    priorityBingeGroup,
                    preferredPluginOnly,
                    resultChannel
                )
            }
            // The continuePluginOnly flag skips waiting on the pause flag.
            if (continuePluginOnly) {
                pluginSearchBlock()
            } else {
                // Runs the search once local plugin search is no longer paused
                impl.localPluginSearchPaused.transformLatest { paused ->
                    if (!paused) {
                        // A new paused value cancels a search still in progress, and first() stops
                        // collecting once a value is emitted.
                        runPluginsThenEmit(this, hasCollected = false, runPlugins = pluginSearchBlock)
                    }
                }.first()
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so it propagates, while other failures are only logged.
        if (e is CancellationException) throw e
        Log.e("StreamRepositoryImpl", "Plugin execution failed: ${e.message}")
    }
    }

    } finally {
    // With totalJobs 3, the third completion reaches 3 and closes the channel.
    if (completedJobs.incrementAndGet() >= totalJobs) {
        resultChannel.close()
    }
    }
}
