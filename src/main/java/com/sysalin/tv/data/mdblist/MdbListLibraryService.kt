/*
 * Holds the active profile's MDBList lists in two state flows, turns them into library tabs,
 * fetches one tab's titles as library entries, and posts watchlist and list changes. refresh()
 * fills both flows from one "/lists/user" call, and a change of profile empties them until the
 * next refresh. items() turns a tab key back into an endpoint by its prefix.
 * MdbListTrackingLibraryProvider hands this service to the tracking layer and ignores a 401 on
 * refresh, which leaves the lists as they were.
 */
package com.sysalin.tv.data.mdblist

import com.sysalin.tv.R
import com.sysalin.tv.core.tracking.TrackingLibraryProvider
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibraryListTab
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** The signed-in profile's MDBList watchlist and lists (static and dynamic). */
class MdbListLibraryService(
    private val api: MdbListApiClient,
    private val sync: MdbListSyncRepository,
    private val auth: MdbListAuthStore,
    activeProfileId: StateFlow<Int>,
    scope: CoroutineScope,
) {
    /**
     * Written only by the profile collector in init and by refresh(); readers see them through the
     * read-only flows below.
     */
    private val _lists = MutableStateFlow<List<MdbListLibraryList>>(emptyList())
    private val _dynamicLists = MutableStateFlow<List<MdbListDynamicList>>(emptyList())
    val lists: StateFlow<List<MdbListLibraryList>> = _lists.asStateFlow()
    val dynamicLists: StateFlow<List<MdbListDynamicList>> = _dynamicLists.asStateFlow()

    /** The watchlist, then the user's lists, then the dynamic ones. */
    val tabs: Flow<List<LibraryListTab>> = combine(_lists, _dynamicLists) { lists, dynamic ->
        listOf(WATCHLIST_TAB) + lists.map { it.tab() } + dynamic.map { it.tab() }
    }

    /**
     * A StateFlow gives its current value at once, so this also clears on start; each later
     * profile change drops the previous profile's lists but does not load new ones.
     */
    init {
        scope.launch {
            activeProfileId.collect {
                _lists.value = emptyList()
                _dynamicLists.value = emptyList()
            }
        }
    }

    /** Loads the lists again; a profile that is not signed in has none. */
    suspend fun refresh() {
        // The scope is read once, so the sign-in check and the fetch use the same one.
        val scope = auth.scope()
        if (!sync.isSignedIn(scope)) {
            _lists.value = emptyList()
            _dynamicLists.value = emptyList()
            return
        }
        // Static and dynamic lists come back together and are split by the dynamic flag; for
        // example, three lists with one dynamic give two entries in lists and one in dynamicLists.
        val all = decodeMdbList<List<ListDto>>(api.get("/lists/user", scope))
        _lists.value = all.filterNot { it.dynamic }.map { MdbListLibraryList(it.id, it.name, it.private, it.description, MdbListItemType.fromWire(it.mediatype), it.updated) }
        _dynamicLists.value = all.filter { it.dynamic }.map { MdbListDynamicList(it.id, it.name, it.description, MdbListItemType.fromWire(it.mediatype), it.updated) }
    }

    /**
     * Static and dynamic tabs share one items endpoint and differ only in key prefix, so
     * "mdblist:list:42" and "mdblist:dynamic:42" both read "/lists/42/items"; an unknown key
     * returns an empty list without a call.
     */
    suspend fun items(tabKey: String): List<LibraryEntry> {
        val scope = auth.scope()
        val path = when {
            tabKey == WATCHLIST_KEY -> "/watchlist/items"
            tabKey.startsWith(LIST_PREFIX) -> "/lists/${tabKey.removePrefix(LIST_PREFIX)}/items"
            tabKey.startsWith(DYNAMIC_PREFIX) -> "/lists/${tabKey.removePrefix(DYNAMIC_PREFIX)}/items"
            else -> return emptyList()
        }
        val items = decodeMdbList<ItemsDto>(api.get(path, scope))
        // The list's order: its titles by rank, each as the type and ids the list holds it by.
        val order = (items.movies.map { MdbListItemType.MOVIE to it } + items.shows.map { MdbListItemType.SHOW to it })
            .sortedBy { it.second.rank ?: Int.MAX_VALUE }
        // Unranked titles sort last, and the stable sort keeps movies before shows on equal rank.
        // The index counts every sorted title, including ones toEntry drops, so ranks can skip:
        // with show rank 1, id-less movie rank 2 and movie unranked, the ranks are 0 and 2.
        return order.mapIndexedNotNull { index, (type, item) ->
            item.toEntry(MdbListLibraryOrderItem(type, MdbListIds(imdb = item.imdbId?.takeIf { it.startsWith("tt") }, tmdb = item.id)))
                ?.copy(listRanks = mapOf(tabKey to index))
        }
    }

    suspend fun addToWatchlist(item: LibraryEntryInput) = changeWatchlist("/watchlist/items/add", item)

    suspend fun removeFromWatchlist(item: LibraryEntryInput) = changeWatchlist("/watchlist/items/remove", item)

    private suspend fun changeWatchlist(path: String, item: LibraryEntryInput) {
        // Any type other than "movie", in any case, is sent as a show.
        val type = if (item.type.equals("movie", ignoreCase = true)) "movies" else "shows"
        // Only the ids the input has are written; the item id stands in for IMDb when it starts
        // with "tt", and an input with none sends an empty ids object.
        val body = buildJsonObject {
            putJsonArray(type) {
                add(buildJsonObject {
                    putJsonObject("ids") {
                        (item.imdbId ?: item.itemId.takeIf { it.startsWith("tt") })?.let { put("imdb", it) }
                        item.tmdbId?.let { put("tmdb", it) }
                        item.traktId?.let { put("trakt", it) }
                    }
                })
            }
        }
        api.post(path, body.toString(), auth.scope())
    }

    /** Creates one of the user's own (static) lists. */
    suspend fun createList(name: String, description: String?, privacy: LibraryListPrivacy) =
        saveList("/lists/user/add", name, description, privacy)

    /** Changes the name, description or privacy of the user's list [tabKey]. */
    suspend fun updateList(tabKey: String, name: String, description: String?, privacy: LibraryListPrivacy) =
        saveList("/lists/${tabKey.removePrefix(LIST_PREFIX)}/update", name, description, privacy)

    /**
     * A null description is left out rather than sent; only PRIVATE sets private to true.
     */
    private suspend fun saveList(path: String, name: String, description: String?, privacy: LibraryListPrivacy) {
        val body = buildJsonObject {
            put("name", name)
            description?.let { put("description", it) }
            put("private", privacy == LibraryListPrivacy.PRIVATE)
        }
        api.post(path, body.toString(), auth.scope())
    }

    /**
     * Fields with defaults may be missing from the reply; a missing or unknown mediatype makes
     * fromWire return null, which the list models keep as a mixed list.
     */
    @Serializable
    private class ListDto(
        val id: Long,
        val name: String,
        val private: Boolean = false,
        val dynamic: Boolean = false,
        val description: String? = null,
        val mediatype: String? = null,
        val updated: String? = null,
    )

    @Serializable
    private class ItemsDto(val movies: List<ItemDto> = emptyList(), val shows: List<ItemDto> = emptyList())

    @Serializable
    private class ItemDto(
        val id: Long? = null,
        val rank: Int? = null,
        val title: String? = null,
        @SerialName("imdb_id") val imdbId: String? = null,
        @SerialName("release_year") val releaseYear: Int? = null,
    ) {
        /**
         * The IMDb id comes first among the aliases, then TMDB; an item with neither returns null
         * and is left out of the tab.
         */
        fun toEntry(order: MdbListLibraryOrderItem): LibraryEntry? {
            val contentId = order.ids.aliases().firstOrNull() ?: return null
            val type = if (order.type == MdbListItemType.MOVIE) "movie" else "series"
            return LibraryEntry(id = contentId, type = type, name = title.orEmpty(), releaseInfo = releaseYear?.toString(), traktRank = rank)
        }
    }

    companion object {
        /**
         * items() parses these prefixes, so tab keys built elsewhere must use the same ones.
         */
        const val WATCHLIST_KEY = "mdblist:watchlist"
        private const val LIST_PREFIX = "mdblist:list:"
        private const val DYNAMIC_PREFIX = "mdblist:dynamic:"

        /**
         * A null media type makes the watchlist accept both movies and series.
         */
        private val WATCHLIST_TAB = LibraryListTab(
            key = WATCHLIST_KEY,
            titleRes = R.string.library_watchlist,
            type = LibraryListTab.Type.WATCHLIST,
            provider = "mdblist",
            supportedContentTypes = mdbListSupportedContentTypes(null),
        )
    }
}

@Singleton
class MdbListTrackingLibraryProvider @Inject constructor(
    private val service: MdbListLibraryService,
    tracking: MdbListTrackingProvider,
) : TrackingLibraryProvider {
    override val providerId: TrackingProviderId = TrackingProviderId.MDBLIST
    override val isAuthenticated: Flow<Boolean> = tracking.isAuthenticated
    override val listTabs: Flow<List<LibraryListTab>> = service.tabs

    override suspend fun listItems(tabKey: String): List<LibraryEntry> = service.items(tabKey)

    override suspend fun addToWatchlist(item: LibraryEntryInput) = service.addToWatchlist(item)

    override suspend fun removeFromWatchlist(item: LibraryEntryInput) = service.removeFromWatchlist(item)

    override suspend fun refresh() {
        // Cancellation is rethrown before the API case so it always reaches the caller; any status
        // other than 401 is passed on too.
        try {
            service.refresh()
        } catch (e: CancellationException) {
            throw e
        } catch (e: MdbListApiException) {
            if (e.status != 401) throw e
        }
    }

    override suspend fun createPersonalList(name: String, description: String?, privacy: LibraryListPrivacy) =
        service.createList(name, description, privacy)

    /**
     * updateList strips the list prefix only when present, so "mdblist:list:7" and "7" both reach
     * "/lists/7/update".
     */
    override suspend fun updatePersonalList(listId: String, name: String, description: String?, privacy: LibraryListPrivacy) =
        service.updateList(listId, name, description, privacy)
}
