/*
 * Streams results for one title by launching a concurrent fetch per addon, per server source and
 * one for plugin sources, all writing into a shared channel. The run loop reads each result as it
 * arrives, marks it as being checked for debrid availability, adds cached-availability
 * annotations, merges it into the caller's accumulated list and emits a snapshot. Each fetcher
 * gets the shared completion counter and the total source count. The loop only ends when the
 * channel is closed, which this class never does itself.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.data.mediaserver.ServerStreamSource
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.DebridSettings
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * The accumulated-results and attempted-failures lists belong to the caller and are changed in
 * place, both by the launched fetchers and by the run loop.
 */
internal class StreamFetchFlowBlock(
    private val streamAddons: List<Addon>,
    private val serverSources: List<ServerStreamSource>,
    private val repository: StreamRepositoryImpl,
    private val accumulatedResults: MutableList<AddonStreams>,
    private val debridSettings: DebridSettings,
    private val flowCollector: FlowCollector<NetworkResult<List<AddonStreams>>>,
    private val type: String,
    private val bridgeImdbId: String?,
    private val videoId: String,
    private val attemptedFailures: MutableList<StreamRepositoryImpl.StreamAttemptFailure>,
    private val hasCompatiblePlugins: Boolean,
    private val season: Int?,
    private val episode: Int?,
    private val continuePluginOnly: Boolean,
    private val priorityBingeGroup: String?,
    private val preferredPluginOnly: Boolean,
) {
    suspend fun run(scope: CoroutineScope) {
        // An unlimited buffer keeps fetchers from suspending on send while the loop is still
        // annotating and emitting an earlier result.
        val resultChannel = Channel<AddonStreams>(Channel.UNLIMITED)
        // One slot per addon, one for the plugin source, one per server source
        val totalSources = streamAddons.size + 1 + serverSources.size
        // With 3 addons and 2 server sources, the total is 6. The plugin slot is counted even when
        // there are no compatible plugins.
        val completedSources = AtomicInteger(0)
        streamAddons.forEach { addon ->
            scope.launch {
                repository.fetchAddonStreams(
                    addon, type, bridgeImdbId, videoId,
                    resultChannel, attemptedFailures, completedSources, totalSources
                )
            }
        }
        serverSources.forEach { source ->
            scope.launch {
                repository.fetchSourceStreams(source, resultChannel, attemptedFailures, completedSources, totalSources)
            }
        }
        scope.launch {
            fetchStreamsSource(
                hasCompatiblePlugins, repository, videoId, type, season, episode,
                continuePluginOnly, completedSources, totalSources, resultChannel,
                priorityBingeGroup, preferredPluginOnly
            )
        }
        for (result in resultChannel) {
            // If the availability service returns an empty list, the unannotated result is used
            // instead.
            val availabilityCheckingResult = repository.localDebridAvailabilityService
                .markChecking(listOf(result))
                .firstOrNull() ?: result
            val latestResult = repository.localDebridAvailabilityService
                .annotateCachedAvailability(listOf(availabilityCheckingResult))
                .firstOrNull() ?: availabilityCheckingResult
            repository.mergePresentedResult(accumulatedResults, latestResult, debridSettings)

            // Emit accumulated results immediately
            flowCollector.emit(NetworkResult.Success(accumulatedResults.toList()))
            Log.d(
                "StreamRepositoryImpl",
                "Emitted ${accumulatedResults.size} addon(s), latest: ${latestResult.addonName} with ${latestResult.streams.size} streams"
            )
        }
    }
}
