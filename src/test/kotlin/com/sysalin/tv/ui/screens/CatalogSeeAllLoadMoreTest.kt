/*
 * Drives LoadMoreCollector against a SearchViewModel whose catalog repository only logs each
 * request as "catalogId@skip" and returns no data. scrollTo puts a row into the view model's
 * catalogsMap and emits a (last visible index, item count) pair. It then idles the main looper so
 * any launched fetch runs before the asserts. Three scrolls must stay silent: one too far from the
 * end, one with no more pages, and one while a load is already running. A fourth, at the
 * threshold, must log exactly one request.
 */
package com.sysalin.tv.ui.screens

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.data.local.DiscoverSelectionDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.SearchHistoryDataStore
import com.sysalin.tv.data.repository.FakeAddonRepository
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.repository.CatalogRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.ui.screens.home.HomeViewModel
import com.sysalin.tv.ui.screens.search.SearchViewModel
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The see-all grid of a search row asks for the next page once the last visible cell is 10 from the end. */
@RunWith(RobolectricTestRunner::class)
class CatalogSeeAllLoadMoreTest {

    /**
     * Requests in call order. The flow is empty, so no page ever arrives and each row keeps the
     * state the test set.
     */
    private val requests = mutableListOf<String>()
    private val catalogs = object : CatalogRepository {
        override fun getCatalog(
            addonBaseUrl: String, addonId: String, addonName: String, catalogId: String, catalogName: String,
            type: String, skip: Int, limit: Int?, extraArgs: Map<String, String>, supportsSkip: Boolean,
            supportsExtraSkip: Boolean?, feedRequestScreen: CustomPosterScreen?,
        ): Flow<NetworkResult<CatalogRow>> {
            // For the row below this records "top@50", since the next skip equals the 50 items
            // already loaded.
            requests += "$catalogId@$skip"
            return emptyFlow()
        }
    }

    /**
     * Builds a JDK dynamic proxy for interface T that answers every call by method name alone,
     * ignoring arguments. reified supplies the class at runtime; it only works for interfaces.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    private val profiles = LocalStoreTestProfiles()
    private val history = SearchHistoryDataStore(profiles.factory, profiles.profileManager)

    /**
     * Dependencies are fakes or untouched. The WatchProgressRepository proxy answers just two
     * method names and fails with error on any other, so an unexpected call surfaces as an
     * exception.
     */
    private val searchViewModel = SearchViewModel(
        FakeAddonRepository(emptyList()),
        catalogs,
        fake<MetaRepository> { error("unused") },
        profiles.let { DiscoverSelectionDataStore(it.factory, it.profileManager) }, untouched(), history,
        fake<WatchProgressRepository> {
            // Both answers are empty flows, so no progress or watched state affects the rows.
            when (it) {
                "getAllProgressFlow" -> flowOf(emptyList<Any>())
                "getWatchedMovieIds" -> flowOf(emptySet<String>())
                else -> error("unused")
            }
        },
        untouched(), untouched(), untouched(),
        ApplicationProvider.getApplicationContext(),
    )

    /**
     * 50 items with currentPage 50 and supportsSkip true, so the next page is requested with skip
     * 50.
     */
    private fun row(hasMore: Boolean, isLoading: Boolean = false) = CatalogRow(
        addonId = "alpha", addonName = "Alpha", addonBaseUrl = "http://127.0.0.1:1/alpha", catalogId = "top",
        catalogName = "Top", apiType = "movie", items = (0 until 50).map { MetaPreview(id = "m$it", apiType = "movie", name = "M$it") },
        isLoading = isLoading, hasMore = hasMore, currentPage = 50, supportsSkip = true,
    )

    /**
     * runBlocking because emit suspends.
     */
    private fun scrollTo(row: CatalogRow, lastVisible: Int) = runBlocking {
        // Stored under "alpha_top", built from the row's addonId "alpha" and catalogId "top",
        // where the view model is expected to find the row being extended.
        searchViewModel.catalogsMap["alpha_top"] = row
        LoadMoreCollector(row, null, true, searchViewModel, untouched<HomeViewModel>()).emit(lastVisible to 50)
        // Runs the tasks the collector posted to the main looper before the next assert.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nextPageOnlyNearTheEndOfAPagedRow() {
        // Index 39 of 50 is below 50 − 10 = 40, so no request.
        scrollTo(row(hasMore = true), lastVisible = 39)
        // The last cell is reached, but hasMore is false.
        scrollTo(row(hasMore = false), lastVisible = 49)
        // A load is already marked in progress, so no second request starts.
        scrollTo(row(hasMore = true, isLoading = true), lastVisible = 49)
        assertEquals(emptyList<String>(), requests)

        // 40 equals 50 − 10, the first index that asks for the next page.
        scrollTo(row(hasMore = true), lastVisible = 40)
        assertEquals(listOf("top@50"), requests)
    }
}
