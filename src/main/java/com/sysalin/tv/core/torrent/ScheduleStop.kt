package com.sysalin.tv.core.torrent

import kotlinx.coroutines.Job

/**
 * Waits for any earlier cleanup job before this one starts, so detached-stream cleanups do not
 * overlap.
 */
internal suspend fun scheduleStop(
    previousCleanup: Job?,
    service: TorrentService,
    detached: TorrentService.DetachedStream,
    shutdownEngine: Boolean,
) {
    previousCleanup?.join()
    service.cleanupDetachedStream(detached, shutdownEngine)
}
