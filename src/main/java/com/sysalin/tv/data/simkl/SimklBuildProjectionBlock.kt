/*
 * Builds a projection when invoked by passing the stored snapshot and entry index to
 * SimklSnapshotProjection.create.
 */
package com.sysalin.tv.data.simkl

internal class SimklBuildProjectionBlock(
    private val snapshot: SimklSyncSnapshot,
    private val entryIndex: SimklEntryIndex
) {
    suspend operator fun invoke(): SimklSnapshotProjection {
        return SimklSnapshotProjection.create(snapshot, entryIndex)
    }
}
