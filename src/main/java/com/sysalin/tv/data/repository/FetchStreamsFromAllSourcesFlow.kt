/*
 * Turns one stream lookup into a sequence of results sent to a flow collector, starting with
 * Loading. It picks the addons to query, then runs a StreamFetchFlowBlock inside a coroutine scope
 * together with the server sources. The block shares a results list and a failure list with this
 * class. After the scope ends, this class emits a final empty Success or an Error only when no
 * results were collected. When results exist, it emits nothing more here.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.R
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.streams.supportsStreamResource
import com.sysalin.tv.data.mediaserver.ServerStreamSource
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.DebridSettings
import com.sysalin.tv.kinohub.KinoHubIdBridge
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import java.util.Collections
import java.util.concurrent.CancellationException

/**
 * Flow body that emits Loading, queries the matching addons and server sources,
 * and reports an empty result or an aggregated failure when nothing was collected.
 */
internal class FetchStreamsFromAllSourcesFlow(
    private val type: String,
    private val videoId: String,
    private val continuePluginOnly: Boolean,
    private val addons: List<Addon>,
    private val serverSources: List<ServerStreamSource>,
    private val repository: StreamRepositoryImpl,
    private val debridSettings: DebridSettings,
    private val hasCompatiblePlugins: Boolean,
    private val season: Int?,
    private val episode: Int?,
    private val priorityBingeGroup: String?,
    private val preferredPluginOnly: Boolean
) {
    suspend operator fun invoke(
        collector: FlowCollector<NetworkResult<List<AddonStreams>>>
    ) {
        collector.emit(NetworkResult.Loading)

        try {
            val imdbId = KinoHubIdBridge.imdbFor(type, videoId)
            // An addon is kept if it supports the stream resource for the raw videoId or for the
            // mapped IMDb id. When continuePluginOnly is set, no addons are queried at all.
            val addonsToQuery = if (continuePluginOnly) emptyList() else addons.filter { addon ->
                supportsStreamResource(addon, type, videoId) ||
                    (imdbId != null && supportsStreamResource(addon, type, imdbId))
            }
            // Addon and server names are gathered so the aggregate failure message can name every
            // source that was tried.
            val sourceNames = addonsToQuery.map { it.displayName } + serverSources.map { it.name }
            // This list is synchronized because it is handed to the block, whose coroutines in the
            // scope may append failures concurrently.
            val addonFailures = Collections.synchronizedList(mutableListOf<StreamRepositoryImpl.StreamAttemptFailure>())
            val collectedResults = mutableListOf<AddonStreams>()
            // coroutineScope suspends until every child the block starts has finished. Only after
            // that are the shared results and failures complete.
            coroutineScope {
                StreamFetchFlowBlock(
                    addonsToQuery, serverSources, repository, collectedResults,
                    debridSettings, collector, type, imdbId, videoId, addonFailures,
                    hasCompatiblePlugins, season, episode,
                    continuePluginOnly, priorityBingeGroup, preferredPluginOnly
                ).run(this)
            }
            // The synchronized list is copied to a plain snapshot before it is inspected.
            val failures = addonFailures.toList()

            // all() is true on an empty list. So no results and no failures gives an empty
            // Success, and so does no results with only MISSING failures, such as two addons that
            // both lack the title.
            if (collectedResults.isEmpty() && failures.all { it.kind == StreamRepositoryImpl.StreamFailureKind.MISSING }) {
                collector.emit(NetworkResult.Success(emptyList()))
            } else if (collectedResults.isEmpty()) {
                // The repository builds an error message from the real failures. A null message
                // falls back to an empty Success.
                val message = repository.buildAggregateFailureMessage(type, videoId, sourceNames, failures)
                if (message != null) {
                    collector.emit(NetworkResult.Error(message))
                } else {
                    collector.emit(NetworkResult.Success(emptyList()))
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled collection is not reported as a fetch error.
            if (e is CancellationException) throw e
            Log.e("StreamRepositoryImpl", "Failed to fetch streams: ${e.message}", e)
            // The localized generic message is used only when the exception carries no message.
            val message = e.message ?: repository.context.getString(R.string.stream_error_fetch_failed)
            collector.emit(NetworkResult.Error(message))
        }
    }
}
