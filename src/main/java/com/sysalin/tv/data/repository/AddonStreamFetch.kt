/*
 * Fetches one addon's streams as one job among several sharing a result channel, a failure list
 * and a completion counter. An empty success falls back to streams inlined in the addon's
 * metadata. Found streams go to the channel, anything else becomes a failure entry, and the last
 * job to finish closes the channel.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.R
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.streams.supportsStreamResource
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonStreams
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel

/**
 * Each call increments completedJobs exactly once, so totalJobs must equal the number of calls
 * sharing resultChannel.
 */
internal suspend fun StreamRepositoryImpl.fetchAddonStreams(
    addon: Addon,
    type: String,
    bridgeImdbId: String?,
    videoId: String,
    resultChannel: Channel<AddonStreams>,
    attemptedFailures: MutableList<StreamRepositoryImpl.StreamAttemptFailure>,
    completedJobs: AtomicInteger,
    totalJobs: Int
) {
    try {
        // Request with the IMDb bridge id when the addon doesn't support
        // the stream resource for the original video id.
        val requestedId = if (bridgeImdbId != null && !supportsStreamResource(addon, type, videoId)) {
            bridgeImdbId
        } else {
            videoId
        }
        when (val result = getStreamsFromAddon(addon, type, requestedId)) {
            is NetworkResult.Success -> {
                if (result.data.isNotEmpty()) {
                    // Each stream is copied with the addon's name and logo, so the stream itself
                    // carries its origin and not only the wrapping AddonStreams.
                    val streamsWithSource = result.data.map { stream ->
                        stream.copy(
                            addonName = addon.displayName,
                            addonLogo = addon.logo
                        )
                    }
                    resultChannel.send(
                        AddonStreams(
                            addonName = addon.displayName,
                            addonLogo = addon.logo,
                            streams = streamsWithSource
                        )
                    )
                } else {
                    // The metadata fallback is asked with the original videoId, even when
                    // requestedId was the bridged IMDb id.
                    val inlineStreams = fetchInlineStreamsFromMeta(addon, type, videoId)
                    if (inlineStreams.isEmpty()) {
                        attemptedFailures += buildMissingStreamFailure(addon)
                    } else {
                        resultChannel.send(
                            AddonStreams(
                                addonName = addon.displayName,
                                addonLogo = addon.logo,
                                streams = inlineStreams
                            )
                        )
                    }
                }
            }
            is NetworkResult.Error -> {
                attemptedFailures += buildAddonFailure(addon, result)
            }
            // Loading adds neither a result nor a failure, but the job still counts as completed.
            NetworkResult.Loading -> Unit
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops, instead of the exception being logged
        // and recorded as a failed request.
        if (e is CancellationException) throw e
        Log.e("StreamRepositoryImpl", "Addon ${addon.name} failed: ${e.message}")
        attemptedFailures += StreamRepositoryImpl.StreamAttemptFailure(
            providerName = addon.displayName,
            kind = StreamRepositoryImpl.StreamFailureKind.REQUEST_FAILED,
            detail = e.message ?: context.getString(
                R.string.stream_error_detail_addon_request_failed
            )
        )
    } finally {
        // Close the channel once every job has finished.
        if (completedJobs.incrementAndGet() >= totalJobs) {
            // With totalJobs = 3, the first two jobs to finish see 1 and 2, and only the third
            // sees 3 and closes.
            resultChannel.close()
        }
    }
}
