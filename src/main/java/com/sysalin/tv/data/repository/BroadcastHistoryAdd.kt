/*
 * Sends a history add to one writer and returns the outcome as a Result instead of throwing.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.core.tracking.TrackingHistoryItem
import com.sysalin.tv.core.tracking.TrackingHistoryWriter
import com.sysalin.tv.core.tracking.TrackingMutationResult

internal suspend fun broadcastHistoryAdd(
    writer: TrackingHistoryWriter,
    profileId: Int,
    items: List<TrackingHistoryItem>
): Result<TrackingMutationResult> {
    // Failures are logged as warnings with the writer's storage id.
    return runCatching { writer.addToHistory(profileId, items) }
        .onFailure { Log.w("WatchProgressRepo", "Failed ${writer.providerId.storageId} history add", it) }
}
