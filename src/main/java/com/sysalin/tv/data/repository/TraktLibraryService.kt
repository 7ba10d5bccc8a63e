/*
 * Backs the Trakt library: the signed-in user's watchlist and personal lists, plus comments and
 * related titles for a title. TraktLibraryService keeps the user's lists in a state flow that
 * refreshLists fills, and derives the library tabs from it. Its item reads, watchlist edits and
 * list edits call Trakt through TraktAuthService.authorized, so a signed-out user gets nothing and
 * an error status throws TraktApiException. TraktTrackingLibraryProvider exposes that service as
 * the Trakt library provider. Comments and related titles first resolve a Trakt path id with
 * traktPathId and treat a 404 as no results.
 */
package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.R
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.TrackingLibraryProvider
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.remote.api.TraktApi
import com.sysalin.tv.data.remote.dto.TraktCommentDto
import com.sysalin.tv.data.remote.dto.TraktListDto
import com.sysalin.tv.data.remote.dto.TraktSyncItemDto
import com.sysalin.tv.data.remote.dto.TraktSyncRequestDto
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibraryListTab
import com.sysalin.tv.domain.model.MetaPreview
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

/** The Trakt id path segment of a title: its IMDb id, or its Trakt id found through TMDB/TVDB. */
internal suspend fun TraktApi.traktPathId(contentId: String, type: String): String? {
    // Ids are tried in order: the Trakt id, the IMDb id, then a search by TMDB id or, failing
    // that, TVDB id. An empty search result gives null.
    val ids = parseTrackingExternalIds(contentId)
    ids.trakt?.let { return it.toString() }
    ids.imdb?.let { return it }
    // Only a type equal to "movie", ignoring case, searches movies. Every other type, such as
    // "series", searches shows.
    val searchType = if (type.equals("movie", ignoreCase = true)) "movie" else "show"
    val (source, id) = ids.tmdb?.let { "tmdb" to it.toString() } ?: ids.tvdb?.let { "tvdb" to it } ?: return null
    val hit = searchById(source, id, searchType).body()?.firstOrNull() ?: return null
    // The movie's ids win over the show's when the search hit carries both.
    return (hit.movie ?: hit.show)?.ids?.trakt?.toString()
}

/** The signed-in user's Trakt watchlist and lists. */
@Singleton
class TraktLibraryService @Inject constructor(
    @Suppress("UNUSED_PARAMETER") @ApplicationContext context: Context,
    private val api: TraktApi,
    private val auth: TraktAuthService,
) {
    /**
     * Empty until refreshLists succeeds; tabs is derived from it.
     */
    private val _lists = MutableStateFlow<List<TraktListDto>>(emptyList())
    val lists: StateFlow<List<TraktListDto>> = _lists.asStateFlow()

    /** The watchlist, then the user's lists. */
    val tabs: Flow<List<LibraryListTab>> = _lists.map { lists ->
        listOf(WATCHLIST_TAB) + lists.mapNotNull { list ->
            val slug = list.ids?.slug ?: list.ids?.trakt?.toString() ?: return@mapNotNull null
            // A list with neither a slug nor a Trakt id is skipped, since its key could not be
            // built. Any privacy other than "public" is shown as private.
            LibraryListTab(
                key = LIST_PREFIX + slug,
                title = list.name.orEmpty(),
                type = LibraryListTab.Type.PERSONAL,
                privacy = if (list.privacy == "public") LibraryListPrivacy.PUBLIC else LibraryListPrivacy.PRIVATE,
                description = list.description,
                provider = "trakt",
                supportedContentTypes = setOf("movie", "series"),
            )
        }
    }

    suspend fun refreshLists() {
        // A signed-out user gets an empty list. A failed response throws before the assignment, so
        // the previous lists stay.
        _lists.value = auth.authorized { api.getUserLists(it, "me") }?.bodyOrThrow().orEmpty()
    }

    /** The items of a tab, each ranked by its place in the list. */
    suspend fun items(tabKey: String): List<LibraryEntry> {
        // A key that is neither the watchlist key nor a list-prefixed key gives an empty list, and
        // so does a signed-out user.
        val items = when {
            tabKey == WATCHLIST_KEY -> auth.authorized { api.getWatchlist(it, "movies,shows") }?.bodyOrThrow()
            tabKey.startsWith(LIST_PREFIX) -> auth.authorized { api.getListItems(it, "me", tabKey.removePrefix(LIST_PREFIX)) }?.bodyOrThrow()
            else -> null
        }.orEmpty()
        // Without a Trakt rank, the 1-based position in Trakt's reply is used. Positions are
        // counted before unusable entries are dropped, so ranks can skip numbers: if the second of
        // three entries is dropped, the others get 1 and 3.
        return items.mapIndexedNotNull { index, item ->
            val preview = item.toMetaPreview() ?: return@mapIndexedNotNull null
            LibraryEntry(id = preview.id, type = preview.apiType, name = preview.name, releaseInfo = preview.releaseInfo, traktRank = item.rank ?: (index + 1))
        }
    }

    suspend fun addToWatchlist(item: LibraryEntryInput) {
        // Input with no usable id sends nothing, and a signed-out user also sends nothing. An
        // error status throws.
        val body = item.toSyncRequest() ?: return
        auth.authorized { api.addToWatchlist(it, body) }?.bodyOrThrow()
    }

    suspend fun removeFromWatchlist(item: LibraryEntryInput) {
        val body = item.toSyncRequest() ?: return
        auth.authorized { api.removeFromWatchlist(it, body) }?.bodyOrThrow()
    }

    /** Creates one of the user's own lists. */
    suspend fun createList(name: String, description: String?, privacy: LibraryListPrivacy) {
        auth.authorized { api.createList(it, "me", TraktListDto(name, description, privacy.apiValue)) }?.bodyOrThrow()
    }

    /** Changes the name, description or privacy of the user's list [tabKey]. */
    suspend fun updateList(tabKey: String, name: String, description: String?, privacy: LibraryListPrivacy) {
        // A key without the list prefix is sent unchanged as the list slug.
        val body = TraktListDto(name, description, privacy.apiValue)
        auth.authorized { api.updateList(it, "me", tabKey.removePrefix(LIST_PREFIX), body) }?.bodyOrThrow()
    }

    /**
     * Ids given on the input take precedence over those parsed from itemId, and the TVDB id comes
     * only from itemId. A type of "movie", in any case, goes under movies; anything else goes
     * under shows.
     */
    private fun LibraryEntryInput.toSyncRequest(): TraktSyncRequestDto? {
        val parsed = parseTrackingExternalIds(itemId)
        val ids = TrackingExternalIds(
            imdb = imdbId ?: parsed.imdb,
            tmdb = tmdbId?.toLong() ?: parsed.tmdb,
            tvdb = parsed.tvdb,
            trakt = traktId?.toLong() ?: parsed.trakt,
        )
        if (ids.isEmpty) return null
        val entry = listOf(TraktSyncItemDto(ids.toTraktIds()))
        return if (type.equals("movie", ignoreCase = true)) TraktSyncRequestDto(movies = entry) else TraktSyncRequestDto(shows = entry)
    }

    companion object {
        const val WATCHLIST_KEY = "trakt:watchlist"
        private const val LIST_PREFIX = "trakt:list:"

        /**
         * The watchlist tab, always first in tabs, titled from a string resource rather than a
         * Trakt name.
         */
        private val WATCHLIST_TAB = LibraryListTab(
            key = WATCHLIST_KEY,
            titleRes = R.string.library_watchlist,
            type = LibraryListTab.Type.WATCHLIST,
            provider = "trakt",
            supportedContentTypes = setOf("movie", "series"),
        )
    }
}

/**
 * Adapts TraktLibraryService to the tracking library provider interface by delegating each call.
 * Its signed-in state comes straight from the auth data store.
 */
@Singleton
class TraktTrackingLibraryProvider @Inject constructor(
    private val service: TraktLibraryService,
    authDataStore: TraktAuthDataStore,
) : TrackingLibraryProvider {
    override val providerId: TrackingProviderId = TrackingProviderId.TRAKT
    override val isAuthenticated: Flow<Boolean> = authDataStore.isAuthenticated
    override val listTabs: Flow<List<LibraryListTab>> = service.tabs

    override suspend fun listItems(tabKey: String): List<LibraryEntry> = service.items(tabKey)

    override suspend fun addToWatchlist(item: LibraryEntryInput) = service.addToWatchlist(item)

    override suspend fun removeFromWatchlist(item: LibraryEntryInput) = service.removeFromWatchlist(item)

    override suspend fun refresh() = service.refreshLists()

    override suspend fun createPersonalList(name: String, description: String?, privacy: LibraryListPrivacy) =
        service.createList(name, description, privacy)

    override suspend fun updatePersonalList(listId: String, name: String, description: String?, privacy: LibraryListPrivacy) =
        service.updateList(listId, name, description, privacy)
}

/** A Trakt comment on a title. */
data class TraktComment(
    val id: Long,
    val text: String,
    val spoiler: Boolean,
    val review: Boolean,
    val createdAt: Long?,
    val likes: Int,
    val username: String?,
    val rating: Int?,
)

/** Comments on a title, most liked first. */
@Singleton
class TraktCommentsService @Inject constructor(
    @Suppress("UNUSED_PARAMETER") @ApplicationContext context: Context,
    private val api: TraktApi,
    @Suppress("UNUSED_PARAMETER") auth: TraktAuthService,
) {
    /** Empty when Trakt does not know the title. */
    suspend fun comments(contentId: String, type: String, page: Int = 1, limit: Int = 20): List<TraktComment> {
        // A title that cannot be resolved to a Trakt id returns no comments without a request. A
        // 404 from Trakt also gives none, while other error statuses throw.
        val id = api.traktPathId(contentId, type) ?: return emptyList()
        val response = api.getComments(traktType(type), id, page = page, limit = limit)
        if (response.code() == 404) return emptyList()
        return response.bodyOrThrow().map { it.toComment() }
    }

    /**
     * Missing text becomes empty, missing flags become false, missing likes become 0, and an
     * unreadable creation time becomes null.
     */
    private fun TraktCommentDto.toComment() = TraktComment(
        id = id,
        text = comment.orEmpty(),
        spoiler = spoiler == true,
        review = review == true,
        createdAt = parseTraktTime(createdAt),
        likes = likes ?: 0,
        username = user?.username,
        rating = userRating,
    )
}

/** Titles Trakt relates to a title. */
@Singleton
class TraktRelatedService @Inject constructor(
    @Suppress("UNUSED_PARAMETER") @ApplicationContext context: Context,
    private val api: TraktApi,
    @Suppress("UNUSED_PARAMETER") auth: TraktAuthService,
) {
    /** Empty when Trakt does not know the title. */
    suspend fun related(contentId: String, type: String, limit: Int = 20): List<MetaPreview> {
        val id = api.traktPathId(contentId, type) ?: return emptyList()
        val response = api.getRelated(traktType(type), id, limit)
        if (response.code() == 404) return emptyList()
        // Related items are typed "movie" only for a movie request and "series" otherwise,
        // whatever Trakt returns.
        val itemType = if (type.equals("movie", ignoreCase = true)) "movie" else "series"
        return response.bodyOrThrow().mapNotNull { it.toMetaPreview(itemType) }
    }
}

/**
 * Trakt's path segment for a type: "movies" for "movie" in any case, and "shows" for everything
 * else.
 */
private fun traktType(type: String): String = if (type.equals("movie", ignoreCase = true)) "movies" else "shows"
