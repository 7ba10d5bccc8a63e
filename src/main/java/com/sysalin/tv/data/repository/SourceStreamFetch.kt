/*
 * Loads streams from one server stream source as a job under the same channel, failure-list and
 * job-counter protocol as fetchAddonStreams. Non-empty results are sent under the source's name
 * with no logo. An empty load or an exception becomes a failure entry, and the last job to finish
 * closes the channel.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.R
import com.sysalin.tv.data.mediaserver.ServerStreamSource
import com.sysalin.tv.data.mediaserver.messageRes
import com.sysalin.tv.data.mediaserver.serverFailure
import com.sysalin.tv.domain.model.AddonStreams
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel

internal suspend fun StreamRepositoryImpl.fetchSourceStreams(
    source: ServerStreamSource,
    resultChannel: Channel<AddonStreams>,
    attemptedFailures: MutableList<StreamRepositoryImpl.StreamAttemptFailure>,
    completedJobs: AtomicInteger,
    totalJobs: Int
) {
    try {
        val streams = source.load()
        if (streams.isEmpty()) {
            attemptedFailures += StreamRepositoryImpl.StreamAttemptFailure(
                providerName = source.name,
                kind = StreamRepositoryImpl.StreamFailureKind.MISSING,
                detail = context.getString(R.string.stream_error_detail_no_streams_for_id)
            )
        } else {
            resultChannel.send(AddonStreams(addonName = source.name, addonLogo = null, streams = streams))
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so it is not recorded as a failed request.
        if (e is CancellationException) throw e
        // Other exceptions are classified by serverFailure, and the detail comes from that
        // classification's string resource rather than from e.message.
        attemptedFailures += StreamRepositoryImpl.StreamAttemptFailure(
            providerName = source.name,
            kind = StreamRepositoryImpl.StreamFailureKind.REQUEST_FAILED,
            detail = context.getString(serverFailure(e).messageRes())
        )
    } finally {
        // Close the channel once every job has finished.
        if (completedJobs.incrementAndGet() >= totalJobs) {
            resultChannel.close()
        }
    }
}
