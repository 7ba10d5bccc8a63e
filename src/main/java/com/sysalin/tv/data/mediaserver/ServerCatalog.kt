/*
 * Presents each media server connection of the profile as an addon, so servers sit beside
 * installed addons, and serves their libraries, search results and item details in the addon
 * model. Calls go through repository.call with a connection id. A null result there becomes a
 * NOT_FOUND ServerException in catalog and details, while search leaves out any server whose call
 * throws. Item and episode ids are ServerItemRef encodings that carry the connection id, so a
 * later request can go back to the right server.
 */
package com.sysalin.tv.data.mediaserver

import android.content.Context
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonResource
import com.sysalin.tv.domain.model.CatalogDescriptor
import com.sysalin.tv.domain.model.CatalogExtra
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.domain.repository.AddonRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * The profile's media servers as catalogue sources: each server appears as an addon whose
 * catalogs are its selected libraries, and its items open with [details]. Item ids are
 * [ServerItemRef]s.
 */
@Singleton
class ServerCatalog @Inject constructor(
    @Suppress("UNUSED_PARAMETER") @ApplicationContext context: Context,
    private val repository: ServerRepository,
    private val addonRepository: AddonRepository,
) {
    /** One addon per server, its base url "srv1:<connection id>". */
    fun getAddons(): Flow<List<Addon>> = repository.connections.map { connections -> connections.map { it.toAddon() } }

    /** The installed addons followed by the servers' ones. */
    fun getAllAddons(): Flow<List<Addon>> =
        combine(addonRepository.getInstalledAddons(), getAddons()) { installed, servers -> installed + servers }

    /** The connection a server addon's base url stands for, or null for any other addon. */
    fun connectionIdOf(addonBaseUrl: String): String? =
        addonBaseUrl.takeIf { it.startsWith(ADDON_PREFIX) }?.removePrefix(ADDON_PREFIX)?.takeIf { id -> repository.connection(id) != null }

    /** One page of a library, sorted by name. */
    suspend fun catalog(connectionId: String, libraryId: String, skip: Int, limit: Int = PAGE_SIZE): List<MetaPreview> {
        // A missing connection, a missing library or a null call result each raise NOT_FOUND.
        val connection = repository.connection(connectionId) ?: throw ServerException(ServerFailure.NOT_FOUND)
        val library = connection.libraries.firstOrNull { it.id == libraryId } ?: throw ServerException(ServerFailure.NOT_FOUND)
        val page = repository.call(connectionId) { provider, session -> provider.items(session, library, skip, limit) }
            ?: throw ServerException(ServerFailure.NOT_FOUND)
        // Each preview's id encodes this connection together with the item id.
        return page.items.map { it.toPreview(connectionId) }
    }

    /** Movies and series matching [text] on every server of the profile; a failing server is left out. */
    suspend fun search(text: String, limit: Int = PAGE_SIZE): List<MetaPreview> =
        repository.connections.value.flatMap { connection ->
            runCatching {
                // runCatching is per server, so one failure gives an empty list for that server
                // only; a null result also counts as empty.
                repository.call(connection.id) { provider, session -> provider.search(session, text, limit) }.orEmpty()
                    .map { it.toPreview(connection.id) }
            }.getOrDefault(emptyList())
        }

    /** The item's meta (a series with its episodes as videos), external ids and the user's state. */
    suspend fun details(ref: ServerItemRef): ServerItemDetails {
        // A null result from the server is reported as NOT_FOUND.
        val item = repository.call(ref.connectionId) { provider, session -> provider.item(session, ref.itemId) }
            ?: throw ServerException(ServerFailure.NOT_FOUND)
        // The meta id is the encoded ref, the year becomes releaseInfo, and the runtime becomes "N
        // min".
        val meta = Meta(
            id = ref.encode(),
            type = item.kind.apiType(),
            name = item.name,
            poster = item.posterUrl,
            background = item.backdropUrl,
            logo = item.logoUrl,
            description = item.overview,
            releaseInfo = item.year?.toString(),
            released = item.premiereDate,
            runtime = item.runtimeMinutes?.let { "$it min" },
            imdbId = item.ids.imdb,
            genres = item.genres,
            videos = item.episodes.map { episode ->
                Video(
                    id = ServerItemRef(ref.connectionId, episode.itemId).encode(),
                    title = episode.name,
                    released = episode.premiereDate,
                    thumbnail = episode.thumbnailUrl,
                    season = episode.season,
                    episode = episode.episode,
                    overview = episode.overview,
                )
            },
        )
        // The user state is tagged with the connection id; when there is none, the list is empty.
        return ServerItemDetails(
            meta = meta,
            externalIds = item.ids,
            userStates = listOfNotNull(item.userState?.copy(connectionId = ref.connectionId)),
        )
    }

    /**
     * The id and baseUrl are the same "srv1:" string. The id prefix comes from encoding a ref with
     * the placeholder item "x" and cutting after the last colon, giving the part that every item
     * ref of this connection shares. Only selected libraries that are not collections become
     * catalogs, and each catalog accepts skip for paging.
     */
    private fun ServerConnection.toAddon(): Addon = Addon(
        id = ADDON_PREFIX + id,
        name = name,
        baseUrl = ADDON_PREFIX + id,
        types = listOf("movie", "series"),
        idPrefixes = listOf("${ServerItemRef(id, "x").encode().substringBeforeLast(':')}:"),
        resources = listOf(AddonResource("catalog"), AddonResource("meta"), AddonResource("stream")),
        catalogs = libraries.filter { it.selected && it.kind != ServerMediaKind.COLLECTION }.map { library ->
            CatalogDescriptor(
                apiType = library.kind.apiType(),
                id = library.id,
                name = library.name,
                extra = listOf(CatalogExtra(name = "skip")),
            )
        },
    )

    private fun ServerCatalogItem.toPreview(connectionId: String): MetaPreview = MetaPreview(
        id = ServerItemRef(connectionId, itemId).encode(),
        apiType = kind.apiType(),
        name = name,
        poster = posterUrl,
        background = backdropUrl,
        description = overview,
        releaseInfo = year?.toString(),
    )

    /**
     * Every kind other than MOVIE maps to "series".
     */
    private fun ServerMediaKind.apiType(): String = if (this == ServerMediaKind.MOVIE) "movie" else "series"

    companion object {
        /**
         * connectionIdOf strips this prefix to get the connection id back.
         */
        const val ADDON_PREFIX = "srv1:"
        /**
         * Default page size for both catalog and search.
         */
        const val PAGE_SIZE = 50
    }
}
