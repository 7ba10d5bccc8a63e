/*
 * Removes the given playback session ids from the repository's snapshot under its snapshot mutex,
 * after making sure the repository is loaded. It then either patches the current projection or
 * builds a new one. It saves either just playback or the whole snapshot. It publishes the results
 * only if the active profile did not change meanwhile.
 */
package com.sysalin.tv.data.simkl

import kotlinx.coroutines.sync.withLock

internal class SimklRemovePlaybackSessionsBlock(
    private val sessionIds: Set<Long>,
    private val repository: SimklSyncRepository
) {
    suspend operator fun invoke() {
        // An empty id set returns before loading or locking.
        if (sessionIds.isEmpty()) return
        repository.ensureLoaded()
        repository.snapshotMutex.withLock {
            val profileId = repository.profileManager.activeProfileId.value.toInt()
            val localState = repository._state.value
            val playback = localState.snapshot.playback.filterNot { it.id in sessionIds }
            // No session matched, so nothing is saved or published.
            if (playback.size == localState.snapshot.playback.size) return

            val nextSnapshot = localState.snapshot.copy(playback = playback)
            // Identity check: shared entries mean the existing entry index still applies.
            val preserveEntryIndex = nextSnapshot.entries === localState.snapshot.entries
            val persistedSnapshot = if (preserveEntryIndex) {
                nextSnapshot
            } else {
                repository.withFreshStorageRevision(nextSnapshot)
            }
            // Patching needs a real existing projection; the empty placeholder forces a full
            // build.
            val nextProjection = if (preserveEntryIndex && repository._projection.value !== SimklSnapshotProjection.empty) {
                repository._projection.value.withUpdatedPlayback(nextSnapshot)
            } else {
                repository.buildProjection(nextSnapshot)
            }
            if (preserveEntryIndex) {
                // Unchanged entries allow writing only the playback part.
                repository.storage.savePlayback(profileId, repository.encodePlayback(persistedSnapshot))
            } else {
                repository.storage.save(profileId, repository.encodeSnapshot(persistedSnapshot))
            }
            // The active profile may have changed while persisting; only publish for the same profile.
            if (profileId == repository.profileManager.activeProfileId.value.toInt()) {
                repository._projection.value = nextProjection
                repository._state.value = localState.copy(snapshot = persistedSnapshot)
            }
        }
    }
}
