/*
 * Checks how Home turns installed addons into catalog rows and which rows get fetched.
 * homeCatalogPlaceholders builds one placeholder row per catalog that is shown. loadCatalogPage
 * fetches a row's page through a fake repository that records every request. buildModernRows lays
 * out the modern Home over a HomeUiState, and requestLazyCatalogLoads reports, through a callback,
 * the keys of rows still on placeholders. The second test checks how a stored user catalog order
 * combines with addon and manifest order.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.mutableStateOf
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.CatalogDescriptor
import com.sysalin.tv.domain.model.CatalogExtra
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.repository.CatalogRepository
import com.sysalin.tv.ui.util.asStable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeCatalogRowsTest {

    /**
     * The middle catalog declares a required "search" extra, so the first test expects no row for
     * it; the other two keep manifest order, movie before series.
     */
    private val cinemeta = Addon(
        id = "cinemeta",
        name = "Cinemeta",
        baseUrl = "http://127.0.0.1/cinemeta",
        catalogs = listOf(
            CatalogDescriptor("movie", "top", "Popular"),
            CatalogDescriptor("movie", "search", "Search", extra = listOf(CatalogExtra("search", isRequired = true))),
            CatalogDescriptor("series", "top", "Popular"),
        ),
    )
    /**
     * Both catalogs produce keys of the form anime_anime_<id>, which is how the first test
     * disables the hidden one.
     */
    private val anime = Addon(
        id = "anime",
        name = "Anime",
        baseUrl = "http://127.0.0.1/anime",
        catalogs = listOf(
            CatalogDescriptor("anime", "trending", "Trending"),
            CatalogDescriptor("anime", "hidden", "Hidden"),
        ),
    )

    /**
     * Answers every catalog request with the same one-item row and keeps a log of requests, so a
     * test can tell real fetches apart from keys that were only reported.
     */
    private class FakeCatalogRepository : CatalogRepository {
        val requested = mutableListOf<String>()
        override fun getCatalog(
            addonBaseUrl: String, addonId: String, addonName: String, catalogId: String, catalogName: String,
            type: String, skip: Int, limit: Int?, extraArgs: Map<String, String>, supportsSkip: Boolean,
            supportsExtraSkip: Boolean?, feedRequestScreen: CustomPosterScreen?,
        ): Flow<NetworkResult<CatalogRow>> {
            // Logged as addonId/type/catalogId@skip, e.g. "cinemeta/movie/top@0" for page 0 of
            // Cinemeta's movie top catalog.
            requested += "$addonId/$type/$catalogId@$skip"
            val row = CatalogRow(
                addonId = addonId, addonName = addonName, addonBaseUrl = addonBaseUrl, catalogId = catalogId,
                catalogName = catalogName, apiType = type,
                items = listOf(MetaPreview(id = "$catalogId-1", apiType = type, name = "One", poster = "p1")),
            )
            // Loading comes before Success, so the cast to Success in the test only holds if
            // loadCatalogPage gets past the Loading value.
            return flowOf(NetworkResult.Loading, NetworkResult.Success(row))
        }
    }

    @Test
    fun rowsFollowAddonAndManifestOrderAndOnlyPlaceholderRowsAskForTheirPage() = runTest {
        // Addons in the user's order, each addon's catalogs in manifest order; the required-extra
        // catalog and the key the user turned off are left out.
        val rows = homeCatalogPlaceholders(listOf(cinemeta, anime), disabledKeys = setOf("anime_anime_hidden"))
        // Keys are addonId_type_catalogId: cinemeta, movie and top give cinemeta_movie_top, so
        // three of the five catalogs remain.
        assertEquals(
            listOf("cinemeta_movie_top", "cinemeta_series_top", "anime_anime_trending"),
            rows.map { it.legacyRowKey() },
        )
        assertTrue(rows.all { it.isPlaceholderRow() })

        // The first row loads; its page replaces the placeholders.
        val repository = FakeCatalogRepository()
        // Fetches page 0 of the first row only; the cast throws if the result is anything but
        // Success.
        val loaded = (loadCatalogPage(repository, rows[0], skip = 0) as NetworkResult.Success).data
        // The loaded first row, with its loading flag cleared, is followed by the two rows still
        // on placeholders, one movie a tenth watched (10_000 of 100_000) and one unaired episode.
        val state = HomeUiState(
            catalogRows = listOf(loaded.copy(isLoading = false)) + rows.drop(1),
            continueWatchingItems = listOf(
                ContinueWatchingItem.InProgress(
                    com.sysalin.tv.domain.model.WatchProgress(
                        contentId = "tt1", contentType = "movie", name = "Film", poster = null, backdrop = null,
                        logo = null, videoId = "tt1", season = null, episode = null, episodeTitle = null,
                        position = 10_000L, duration = 100_000L, lastWatched = 1L,
                    )
                )
            ),
            // An episode not aired yet gets the upcoming row, under continue watching.
            upcomingItems = listOf(
                ContinueWatchingItem.NextUp(
                    NextUpInfo(
                        contentId = "tt2", contentType = "series", name = "Show", poster = null, thumbnail = null, backdrop = null,
                        logo = null, videoId = "tt2:1:2", season = 1, episode = 2, episodeTitle = null, released = "2999-01-01", hasAired = false,
                    )
                )
            ),
        )
        val modern = buildModernRows(state)
        // Both watching rows come before every catalog row, and the catalog rows keep placeholder
        // order.
        assertEquals(
            listOf(CONTINUE_WATCHING_ROW_KEY, UPCOMING_ROW_KEY, "cinemeta_movie_top", "cinemeta_series_top", "anime_anime_trending"),
            modern.map { it.key },
        )

        // The lazy loader asks only for the rows still on placeholders, in row order.
        val asked = mutableListOf<String>()
        // The callback only collects the keys the loader asks for, so the test sees what would be
        // requested without any fetch.
        requestLazyCatalogLoads(
            0 to 2,
            mutableStateOf(modern.asStable()),
            2,
            mutableStateOf<(String) -> Unit>({ asked += it }),
        )
        // The first catalog row already has its page, so only the two placeholder rows are asked
        // for.
        assertEquals(listOf("cinemeta_series_top", "anime_anime_trending"), asked)
        // Reporting keys never reached the repository: its log still holds only the single fetch
        // made above.
        assertEquals(listOf("cinemeta/movie/top@0"), repository.requested)
    }

    @Test
    fun anAddonsCatalogsFollowTheUsersCatalogOrderAndTheAddonsTheirs() {
        // As Catalog order's Move up stores it: the user's keys first, a catalog it lacks after them.
        val rows = homeCatalogPlaceholders(
            listOf(cinemeta, anime),
            disabledKeys = emptySet(),
            order = listOf("anime_anime_hidden", "cinemeta_series_top", "cinemeta_movie_top"),
        )
        // Addons keep their own order even though the user's list starts with an anime key. Inside
        // each addon the user's keys come first in their stored order, and anime_anime_trending,
        // absent from that list, goes last. Nothing is disabled here, so the hidden catalog
        // appears.
        assertEquals(
            listOf("cinemeta_series_top", "cinemeta_movie_top", "anime_anime_hidden", "anime_anime_trending"),
            rows.map { it.legacyRowKey() },
        )
    }
}
