package com.sysalin.tv.data.mediaserver

import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.domain.model.Stream
import javax.inject.Inject
import javax.inject.Singleton

/** The profile's media servers as stream sources for a title. */
@Singleton
class ServerStreams @Inject constructor(
    private val repository: ServerRepository,
    private val matcher: ServerMatcher,
) {
    /**
     * One source per server that may hold the title. A server item id gives only its own server;
     * any other id is matched on each server when the source loads. [contentId] is the title,
     * [videoId] the played video (an episode of a series).
     */
    fun sources(type: String, contentId: String, videoId: String? = null, season: Int? = null, episode: Int? = null): List<ServerStreamSource> {
        val direct = ServerItemRef.parse(videoId) ?: ServerItemRef.parse(contentId)
        if (direct != null) {
            val connection = repository.connection(direct.connectionId) ?: return emptyList()
            return listOf(ServerStreamSource(connection.name) { streams(connection, listOf(direct)) })
        }
        val kind = ServerMediaKind.fromContentType(type) ?: return emptyList()
        val request = MatchRequest(
            kind = kind,
            parentId = contentId,
            ids = parseTrackingExternalIds(contentId),
            season = season.takeIf { kind == ServerMediaKind.SERIES },
            episode = episode.takeIf { kind == ServerMediaKind.SERIES },
        )
        if (kind == ServerMediaKind.SERIES && (request.season == null || request.episode == null)) return emptyList()
        return repository.connections.value
            .filter { connection -> connection.libraries.any { it.selected && it.holds(kind) } }
            .map { connection -> ServerStreamSource(connection.name) { streams(connection, matcher.matchOn(connection, request)) } }
    }

    private suspend fun streams(connection: ServerConnection, refs: List<ServerItemRef>): List<Stream> =
        refs.flatMap { ref ->
            repository.call(connection.id) { provider, session -> provider.playbackCandidates(session, connection.id, ref.itemId) }.orEmpty()
        }.map { candidate ->
            Stream(
                name = connection.name,
                title = candidate.filename ?: candidate.title,
                description = listOfNotNull(candidate.title, candidate.description).joinToString("\n"),
                url = candidate.target.url,
                size = candidate.sizeBytes?.let(::formatSize),
                addonName = connection.name,
            )
        }

    private fun formatSize(bytes: Long): String = when {
        bytes >= GB -> "%.1f GB".format(bytes / GB.toDouble())
        else -> "%.0f MB".format(bytes / MB.toDouble())
    }

    private companion object {
        const val MB = 1024L * 1024
        const val GB = MB * 1024
    }
}

/** Tells the servers what is being played from them. */
@Singleton
class ServerPlayback @Inject constructor(
    private val repository: ServerRepository,
) {
    /** The server item a stream url of one of the profile's servers plays; null for any other url. */
    fun targetFor(url: String): ServerPlaybackTarget? {
        val connection = repository.connections.value.firstOrNull { url.startsWith(it.address + "/") } ?: return null
        val path = url.removePrefix(connection.address).substringBefore('?')
        val itemId = Regex("/Videos/([^/]+)/stream").find(path)?.groupValues?.get(1) ?: return null
        val sourceId = url.substringAfter('?', "").split('&').firstOrNull { it.startsWith("MediaSourceId=") }?.substringAfter('=')
        return ServerPlaybackTarget(connection.id, itemId, sourceId, url)
    }

    suspend fun report(target: ServerPlaybackTarget, event: ServerPlaybackEvent, positionMs: Long) {
        repository.call(target.connectionId) { provider, session -> provider.reportPlayback(session, target, event, positionMs) }
    }

    suspend fun setPlayed(ref: ServerItemRef, played: Boolean) {
        repository.call(ref.connectionId) { provider, session -> provider.setPlayed(session, ref.itemId, played) }
    }
}
