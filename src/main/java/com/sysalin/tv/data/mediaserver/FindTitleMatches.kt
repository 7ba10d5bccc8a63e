package com.sysalin.tv.data.mediaserver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * An empty library list gives an empty list, not null.
 */
internal suspend fun CoroutineScope.findTitleMatches(
    matcher: ServerMatcher,
    connection: ServerConnection,
    libraries: List<ServerLibrary>,
    query: ServerTitleQuery
): List<String>? = buildList {
    // Libraries are searched in parallel; if any search yields null,
    // the whole result is null.
    libraries.map { library ->
        async { matcher.searchConnection(connection, library, query) }
    }.awaitAll().forEach { entries ->
        entries ?: return null
        // Keeps only verified matches; distinct removes IDs found in several libraries.
        addAll(entries.verifiedTitleMatches(query))
    }
}.distinct()
