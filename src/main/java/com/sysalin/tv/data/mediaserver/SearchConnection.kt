/*
 * Searches one library through a repository call keyed by connection id; a null return makes
 * findTitleMatches return null.
 */
package com.sysalin.tv.data.mediaserver

internal suspend fun ServerMatcher.searchConnection(
    connection: ServerConnection,
    library: ServerLibrary,
    query: ServerTitleQuery
): List<ServerIndexEntry>? = repository.call(connection.id) { provider, session ->
    lookupTitle(provider, session, library, query)
}
