package com.sysalin.tv.data.mediaserver

import java.util.concurrent.CancellationException

internal suspend fun ServerMatcher.runLookup(
    lookup: ServerMatcher.TitleLookup,
    connection: ServerConnection,
    query: ServerTitleQuery,
    libraries: List<ServerLibrary>
) {
    // A failure marks the lookup as failed and is handed to its result;
    // only cancellation propagates further.
    try {
        lookup.result.complete(findTitle(connection, query, libraries))
    } catch (error: Throwable) {
        // Set before completing, so waiters woken by the failure already see failed.
        lookup.failed = true
        lookup.result.completeExceptionally(error)
        // Cancellation is recorded too, then rethrown so the caller stops.
        if (error is CancellationException) throw error
    }
}
