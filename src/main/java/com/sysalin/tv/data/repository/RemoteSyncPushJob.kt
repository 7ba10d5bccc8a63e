/*
 * Coroutine block that calls pushToRemote on the repository's watchProgressSyncService for the
 * profile id given at construction; the scope argument is unused.
 */
package com.sysalin.tv.data.repository

import kotlinx.coroutines.CoroutineScope

class RemoteSyncPushJob(
    private val repository: WatchProgressRepositoryImpl,
    private val profileId: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        repository.watchProgressSyncService.pushToRemote(profileId)
    }
}
