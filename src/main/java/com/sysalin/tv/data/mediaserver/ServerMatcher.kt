package com.sysalin.tv.data.mediaserver

import android.util.Log
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.domain.repository.MetaRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Finds the items of the profile's media servers that are a given title: first by external id
 * (through an index of each library, built once and kept), then by name and year. Lookups by
 * name are cached.
 */
@Singleton
class ServerMatcher @Inject constructor(
    internal val repository: ServerRepository,
    private val tmdbService: TmdbService,
    private val metaRepository: MetaRepository,
    @Suppress("UNUSED_PARAMETER") tmdbMetadata: TmdbMetadataService,
) {
    /** A library index being built or built; a failed build is built again on the next use. */
    class IndexBuild(val result: Deferred<LibraryIndex>, val createdAtMs: Long = System.currentTimeMillis())

    /** A lookup by name, shared by everyone asking the same while it runs. */
    class TitleLookup(val result: CompletableDeferred<List<String>> = CompletableDeferred()) {
        @Volatile
        var failed: Boolean = false
    }

    data class LookupKey(val connectionId: String, val query: ServerTitleQuery)

    data class TitleName(val name: String, val year: Int?)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val indexBuilds = HashMap<String, IndexBuild>()
    private val lookups = LookupCache()
    private val titleNames = TitleNameCache()

    /** The matching items on every server of the profile, servers searched side by side. */
    suspend fun match(request: MatchRequest): List<ServerItemRef> = coroutineScope {
        repository.connections.value
            .map { connection -> async { runCatching { matchOn(connection, request) }.getOrElse { if (it is CancellationException) throw it; emptyList() } } }
            .awaitAll()
            .flatten()
    }

    /**
     * The items of one server that are the request's title, or with season and episode given,
     * that episode of the matching series.
     */
    suspend fun matchOn(connection: ServerConnection, request: MatchRequest): List<ServerItemRef> {
        val libraries = connection.libraries.filter { it.selected && it.holds(request.kind) }
        if (libraries.isEmpty()) return emptyList()
        val ids = completedIds(request)
        var itemIds = if (ids.isEmpty) {
            emptyList()
        } else {
            libraries.flatMap { library -> indexFor(connection, library).awaitIndex().lookup(ids) }.distinct()
        }
        if (itemIds.isEmpty()) {
            val title = request.name?.let { TitleName(it, request.year) } ?: titleName(request) ?: return emptyList()
            val query = ServerTitleQuery(request.kind, title.name, title.year, ids)
            itemIds = titleLookup(connection, query, libraries).lookupItemIds {
                Log.d(TAG, "title lookup answered for ${connection.id}")
            }
        }
        val season = request.season
        val episode = request.episode
        if (request.kind == ServerMediaKind.SERIES && season != null && episode != null) {
            itemIds = itemIds.mapNotNull { seriesId -> repository.call(connection.id, MatchEpisodeLambda(seriesId, season, episode))?.itemId }
        }
        return itemIds.map { ServerItemRef(connection.id, it) }
    }

    /**
     * Ids of library items whose name matches the query, checked against its year and ids. A
     * library that could not be searched fails the whole lookup (INCOMPLETE).
     */
    suspend fun findTitle(connection: ServerConnection, query: ServerTitleQuery, libraries: List<ServerLibrary>): List<String> =
        coroutineScope { findTitleMatches(this@ServerMatcher, connection, libraries, query) }
            ?: throw ServerException(ServerFailure.INCOMPLETE)

    /** Forgets the indexes and lookups, e.g. after the libraries changed. */
    fun invalidate() {
        synchronized(indexBuilds) { indexBuilds.clear() }
        synchronized(lookups) { lookups.clear() }
    }

    private suspend fun completedIds(request: MatchRequest): TrackingExternalIds {
        val imdb = request.ids.imdb
        if (request.ids.tmdb != null || imdb == null) return request.ids
        val tmdb = runCatching { tmdbService.imdbToTmdb(imdb, request.kind.contentType) }.getOrNull()
        return request.ids.copy(tmdb = tmdb?.toLong())
    }

    private fun indexFor(connection: ServerConnection, library: ServerLibrary): IndexBuild = synchronized(indexBuilds) {
        val key = "${connection.id}/${library.id}"
        indexBuilds[key]?.takeIf { build ->
            System.currentTimeMillis() - build.createdAtMs < INDEX_TTL_MS &&
                !(build.result.isCompleted && build.result.getCompletionExceptionOrNull() != null)
        } ?: IndexBuild(scope.async { buildIndex(connection, library) }).also { indexBuilds[key] = it }
    }

    private suspend fun buildIndex(connection: ServerConnection, library: ServerLibrary): LibraryIndex {
        val entries = repository.call(connection.id) { provider, session ->
            val all = ArrayList<ServerIndexEntry>()
            while (true) {
                val page = fetchEntriesPage(provider, session, library, all)
                val offset = all.size
                all += page.items
                if (!page.hasMoreAfter(offset)) break
            }
            all
        } ?: throw ServerException(ServerFailure.NOT_FOUND)
        return LibraryIndex(entries)
    }

    private fun titleLookup(connection: ServerConnection, query: ServerTitleQuery, libraries: List<ServerLibrary>): TitleLookup =
        synchronized(lookups) {
            val key = LookupKey(connection.id, query)
            lookups[key]?.takeUnless { it.failed }
                ?: TitleLookup().also { lookup ->
                    lookups[key] = lookup
                    scope.launch { runLookup(lookup, connection, query, libraries) }
                }
        }

    /** The name and year of the request's title as the addons give it; cached per title. */
    private suspend fun titleName(request: MatchRequest): TitleName? {
        synchronized(titleNames) { titleNames[request.parentId] }?.let { return it }
        val result = metaRepository.getMetaFromPrimaryAddon(request.kind.contentType, request.parentId).first(::isNotLoading)
        val meta = (result as? NetworkResult.Success)?.data ?: return null
        val year = meta.releaseInfo?.let { Regex("\\d{4}").find(it)?.value?.toIntOrNull() }
        return TitleName(meta.name, year).also { synchronized(titleNames) { titleNames[request.parentId] = it } }
    }

    private companion object {
        const val TAG = "ServerMatcher"
        const val INDEX_TTL_MS = 30 * 60_000L
    }
}

/** The keys an index finds a title under: "imdb:tt…", "tmdb:…", "tvdb:…". */
internal fun keys(ids: TrackingExternalIds): List<String> = listOfNotNull(
    ids.imdb?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }?.let { "imdb:$it" },
    ids.tmdb?.let { "tmdb:$it" },
    ids.tvdb?.trim()?.takeIf { it.isNotEmpty() }?.let { "tvdb:$it" },
)

/** Item ids of the entries that can be the queried title: no conflicting id, and a year at most one apart. */
internal fun List<ServerIndexEntry>.verifiedTitleMatches(query: ServerTitleQuery): List<String> =
    filter { entry ->
        !entry.ids.conflictsWith(query.ids) &&
            (query.year == null || entry.year == null || abs(entry.year - query.year) <= 1)
    }.map { it.itemId }
