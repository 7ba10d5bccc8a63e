/*
 * Passes one library's title query straight to the provider with the given session.
 */
package com.sysalin.tv.data.mediaserver

internal suspend fun lookupTitle(
    provider: ServerProvider,
    session: ServerSession,
    library: ServerLibrary,
    query: ServerTitleQuery
): List<ServerIndexEntry> = provider.lookupTitle(session, library, query)
