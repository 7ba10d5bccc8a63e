/*
 * Builds AmbientSlideLoader with a fake catalog of five titles, hide-unreleased switched on, and
 * server persistence that holds nothing. The test then checks which slides load and in what order.
 * Only "out" and "undated" survive: the two future titles are hidden by the layout setting, and
 * "no-picture" has no background. Ordering comes from AmbientRecent, a shared record the test
 * clears first. A title never recorded leads, and among recorded ones the earlier record leads.
 */
package com.sysalin.tv.ui.screens.ambient

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.core.tmdb.MetaPreviewEnricher
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.data.mediaserver.ServerPersistence
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.data.repository.FakeAddonRepository
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.CatalogDescriptor
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.repository.CatalogRepository
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AmbientSlideLoaderTest {

    private val profiles = LocalStoreTestProfiles()
    /**
     * Taken when the test instance is built, so next month's date and next year's number are in
     * the future relative to the load.
     */
    private val today = LocalDate.now()
    private val addons = listOf(
        Addon(id = "alpha", name = "Alpha", baseUrl = "http://127.0.0.1:1/alpha", catalogs = listOf(CatalogDescriptor(apiType = "movie", id = "top", name = "Top"))),
    )

    /** The catalog's titles: out, coming next month, coming next year, undated, and one without any picture. */
    private val catalogs = object : CatalogRepository {
        override fun getCatalog(
            addonBaseUrl: String, addonId: String, addonName: String, catalogId: String, catalogName: String,
            type: String, skip: Int, limit: Int?, extraArgs: Map<String, String>, supportsSkip: Boolean,
            supportsExtraSkip: Boolean?, feedRequestScreen: CustomPosterScreen?,
        ): Flow<NetworkResult<CatalogRow>> {
            // Every item gets a background URL derived from its id unless one is passed;
            // "no-picture" passes null.
            fun item(id: String, released: String? = null, releaseInfo: String? = null, background: String? = "http://127.0.0.1:1/$id.jpg") =
                MetaPreview(id = id, apiType = type, name = id, released = released, releaseInfo = releaseInfo, background = background)
            val items = listOf(
                item("out", released = "2001-05-01"),
                item("next-month", released = today.plusMonths(1).toString()),
                item("next-year", releaseInfo = "${today.year + 1}"),
                item("undated"),
                item("no-picture", released = "2001-05-01", background = null),
            )
            // Emits Loading before the Success row; the expected slides show the loader uses the
            // row.
            return flowOf(NetworkResult.Loading, NetworkResult.Success(CatalogRow(addonId, addonName, addonBaseUrl, catalogId, catalogName, type, items)))
        }
    }

    @Test
    fun playlistHidesUnreleasedTitlesAndLeadsWithTheLeastRecentlyShown() = runBlocking {
        val layout = LayoutPreferenceDataStore(profiles.factory, profiles.profileManager)
        // With this set, "next-month" and "next-year" must not appear as slides.
        layout.setHideUnreleasedContent(true)
        // Reports nothing stored for any profile, so ServerCatalog has no servers to offer.
        val noServers = object : ServerPersistence {
            override fun read(profileId: Int): String? = null
            override fun write(profileId: Int, value: String) = Unit
            override fun clear() = Unit
        }
        val addonRepository = FakeAddonRepository(addons)
        val loader = AmbientSlideLoader(
            profiles.context,
            addonRepository,
            ServerCatalog(profiles.context, ServerRepository(noServers, emptyList(), CoroutineScope(SupervisorJob())), addonRepository),
            catalogs,
            layout,
            TmdbSettingsDataStore(profiles.factory, profiles.profileManager),
            MetaPreviewEnricher(untouched(), untouched(), untouched()),
        )

        // "out" was on screen before, so the slide not shown yet comes first.
        AmbientRecent.clear()
        // Recorded ids take the form "apiType:id", matching the slide ids asserted below.
        AmbientRecent.record("movie:out")
        // "undated" was never recorded, so it comes before "out".
        assertEquals(listOf("movie:undated", "movie:out"), loader.load(emptyList()).map { it.id })

        // Once both were shown, the one shown longer ago leads.
        AmbientRecent.record("movie:undated")
        assertEquals(listOf("movie:out", "movie:undated"), loader.load(emptyList()).map { it.id })
    }
}
