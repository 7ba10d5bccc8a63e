/*
 * Runs SearchViewModel against hand-built fakes: two addons whose catalogs declare extras, a
 * CatalogRepository that records each request and answers two items per page, and dynamic proxies
 * for MetaRepository and WatchProgressRepository. The test submits a query and checks which
 * catalogs are asked and in what order the rows appear. It then pages one row, checks that rows
 * whose last page reported no more are not requested again, and checks that the query reaches the
 * profile's search history and can be cleared. Progress comes from stepping Robolectric's paused
 * main looper.
 */
package com.sysalin.tv.ui.screens.search

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.data.local.DiscoverSelectionDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.SearchHistoryDataStore
import com.sysalin.tv.data.repository.FakeAddonRepository
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.CatalogDescriptor
import com.sysalin.tv.domain.model.CatalogExtra
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.repository.CatalogRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {

    /**
     * The base URL is never contacted, because the fake catalog repository answers every request.
     */
    private fun addon(id: String, vararg catalogs: CatalogDescriptor) =
        Addon(id = id, name = id, baseUrl = "http://127.0.0.1:1/$id", catalogs = catalogs.toList())

    /**
     * Catalogs that declare a search extra are the ones searched, and the skip extra lets them
     * page.
     */
    private val searchable = listOf(CatalogExtra(name = "search"), CatalogExtra(name = "skip"))
    /**
     * alpha's Top catalog has no extras, so of the three catalogs only alpha/find and beta/find
     * are searched.
     */
    private val addons = listOf(
        addon("alpha", CatalogDescriptor(apiType = "movie", id = "top", name = "Top"),
            CatalogDescriptor(apiType = "movie", id = "find", name = "Find", extra = searchable)),
        addon("beta", CatalogDescriptor(apiType = "series", id = "find", name = "Find", extra = searchable)),
    )

    /** Each searchable catalog answers two titles a page; alpha has a second page. */
    private val requests = mutableListOf<String>()
    private val catalogs = object : CatalogRepository {
        override fun getCatalog(
            addonBaseUrl: String, addonId: String, addonName: String, catalogId: String, catalogName: String,
            type: String, skip: Int, limit: Int?, extraArgs: Map<String, String>, supportsSkip: Boolean,
            supportsExtraSkip: Boolean?, feedRequestScreen: CustomPosterScreen?,
        ): Flow<NetworkResult<CatalogRow>> {
            // Each call is recorded as it is made, so the list shows which catalogs were asked and
            // in what order.
            requests += "$addonId/$catalogId@$skip"
            // For alpha at skip 2 this yields alpha-2 and alpha-3, named "star 2" and "star 3".
            val items = (skip until skip + 2).map { MetaPreview(id = "$addonId-$it", apiType = type, name = "${extraArgs["search"]} $it") }
            // Only alpha's first page reports more, and currentPage is skip + 2.
            val page = CatalogRow(
                addonId = addonId, addonName = addonName, addonBaseUrl = addonBaseUrl, catalogId = catalogId,
                catalogName = catalogName, apiType = type, items = items, hasMore = addonId == "alpha" && skip == 0,
                currentPage = skip + 2, supportsSkip = supportsSkip, extraArgs = extraArgs,
            )
            // The flow emits Loading before the page, so the view model sees both states.
            return flowOf(NetworkResult.Loading, NetworkResult.Success(page))
        }
    }

    /**
     * Builds an interface instance whose every method returns answer(method name); the arguments
     * are ignored.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    private val profiles = LocalStoreTestProfiles()
    private val history = SearchHistoryDataStore(profiles.factory, profiles.profileManager)

    private val viewModel = SearchViewModel(
        FakeAddonRepository(addons),
        catalogs,
        fake<MetaRepository> { error("unused") },
        profiles.let { DiscoverSelectionDataStore(it.factory, it.profileManager) }, untouched(), history,
        fake<WatchProgressRepository> {
            // Only these two method names answer, each with an empty flow; any other call throws.
            when (it) {
                "getAllProgressFlow" -> flowOf(emptyList<Any>())
                "getWatchedMovieIds" -> flowOf(emptySet<String>())
                else -> error("unused")
            }
        },
        untouched(), untouched(), untouched(),
        ApplicationProvider.getApplicationContext(),
    )

    /** Runs the main looper on a paused clock, 10 ms a step, so the view model's short delays pass. */
    private fun awaitUntil(condition: () -> Boolean) {
        // This allows at most 300 steps of 10 ms, which is three seconds of looper time; the 1 ms
        // sleep lets background threads run between steps.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(1)
        }
        throw AssertionError("condition not reached")
    }

    @Test
    fun searchListsRowsFromAddonCatalogsAndPagesOne() {
        viewModel.onEvent(SearchEvent.QueryChanged("star"))
        viewModel.onEvent(SearchEvent.Submit)
        awaitUntil { !viewModel.uiState.value.isSearching && viewModel.uiState.value.catalogRows.size == 2 }
        val rows = viewModel.uiState.value.catalogRows
        // Only catalogs that take a search extra are asked, rows in addon order.
        assertEquals(listOf("alpha", "beta"), rows.map { it.addonId })
        // Page one of alpha/find holds indices 0 and 1, each after the query text.
        assertEquals(listOf("star 0", "star 1"), rows[0].items.map { it.name })

        // Asks for the next page of alpha's find catalog of type movie.
        viewModel.onEvent(SearchEvent.LoadMoreCatalog("find", "alpha", "movie"))
        awaitUntil { viewModel.uiState.value.catalogRows[0].items.size == 4 }
        // The second page, at skip 2, is appended after the first.
        assertEquals(listOf("alpha-0", "alpha-1", "alpha-2", "alpha-3"), viewModel.uiState.value.catalogRows[0].items.map { it.id })
        // The last page says there is no more, so no further request goes out.
        viewModel.onEvent(SearchEvent.LoadMoreCatalog("find", "alpha", "movie"))
        // beta's only page also reported no more, so this asks for nothing either.
        viewModel.onEvent(SearchEvent.LoadMoreCatalog("find", "beta", "series"))
        // Runs any pending looper work before the request list is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("alpha/find@0", "beta/find@0", "alpha/find@2"), requests)
        // The search is kept in the profile's history, which the screen reads back; Clear empties it.
        awaitUntil { viewModel.uiState.value.recentSearches == listOf("star") }
        viewModel.onEvent(SearchEvent.ClearRecentSearches)
        awaitUntil { viewModel.uiState.value.recentSearches.isEmpty() }
    }
}
