package com.sysalin.tv.data.mediaserver

/** What a signed-in user of a server is: the connection minus the app's id for it. */
data class ServerSignIn(
    val serverId: String?,
    val serverName: String,
    val version: String?,
    val userId: String,
    val username: String,
    val accessToken: String,
)

/** The protocol of one kind of media server (Jellyfin, Emby). Failures throw [ServerException]. */
interface ServerProvider {
    /** Stored in each connection: "jellyfin" or "emby". */
    val id: String
    val displayName: String

    /** The oldest server version the app works with. */
    val minimumVersion: String
    val capabilities: Set<ServerCapability>

    /** Signs in at [address] (already normalised); UNSUPPORTED for a server older than [minimumVersion]. */
    suspend fun signIn(address: String, username: String, password: String): ServerSignIn

    suspend fun libraries(session: ServerSession): List<ServerLibrary>

    /** One page of the movies and series of a library, by name. */
    suspend fun items(session: ServerSession, library: ServerLibrary, offset: Int, limit: Int): ServerPage<ServerCatalogItem>

    suspend fun search(session: ServerSession, text: String, limit: Int): List<ServerCatalogItem>

    suspend fun item(session: ServerSession, itemId: String): ServerItem

    /** One page of the library's titles with their external ids, for matching by id. */
    suspend fun externalIdIndex(session: ServerSession, library: ServerLibrary, offset: Int, limit: Int): ServerPage<ServerIndexEntry>

    /** Titles of the library whose name matches the query. */
    suspend fun lookupTitle(session: ServerSession, library: ServerLibrary, query: ServerTitleQuery): List<ServerIndexEntry>

    suspend fun findEpisode(session: ServerSession, seriesId: String, season: Int, episode: Int): ServerEpisode?

    /** The files the item can be played from, each with its direct stream url. */
    suspend fun playbackCandidates(session: ServerSession, connectionId: String, itemId: String): List<ServerCandidate>

    suspend fun setPlayed(session: ServerSession, itemId: String, played: Boolean)

    suspend fun reportPlayback(session: ServerSession, target: ServerPlaybackTarget, event: ServerPlaybackEvent, positionMs: Long)

    /** Items the user has started or finished, most recent first. */
    suspend fun userStates(session: ServerSession, connectionId: String, limit: Int): List<ServerUserState>
}
