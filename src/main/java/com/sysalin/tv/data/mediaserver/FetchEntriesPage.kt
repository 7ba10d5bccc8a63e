package com.sysalin.tv.data.mediaserver

/**
 * The offset is entries.size, so entries must hold every earlier page, in order.
 */
internal suspend fun fetchEntriesPage(
    provider: ServerProvider,
    session: ServerSession,
    library: ServerLibrary,
    entries: List<ServerIndexEntry>
): ServerPage<ServerIndexEntry> =
    // Next page of 500 entries, starting after those already fetched
    provider.externalIdIndex(session, library, entries.size, 500)
