/*
 * Removes items from one writer's history and returns the outcome as a Result instead of throwing.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.core.tracking.TrackingHistoryWriter
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingMutationResult

internal suspend fun broadcastHistoryRemoval(
    writer: TrackingHistoryWriter,
    profileId: Int,
    items: List<TrackingMediaReference>
): Result<TrackingMutationResult> {
    // A failure is logged with the writer's storage id and still returned for the caller to
    // inspect.
    return runCatching { writer.removeFromHistory(profileId, items) }
        .onFailure { Log.w("WatchProgressRepo", "Failed ${writer.providerId.storageId} history removal", it) }
}
