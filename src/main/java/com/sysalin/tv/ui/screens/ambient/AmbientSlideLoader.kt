package com.sysalin.tv.ui.screens.ambient

import android.content.Context
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.tmdb.MetaPreviewEnricher
import com.sysalin.tv.core.util.filterReleasedItems
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.model.skipStep
import com.sysalin.tv.domain.model.supportsExtra
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.CatalogRepository
import com.sysalin.tv.kinohub.KinoHubHomeFeeds
import com.sysalin.tv.ui.screens.home.shouldShowOnHome
import com.sysalin.tv.ui.util.localizedGenreLabel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

private const val MAX_GENRES = 3

/** Upper bound on the number of slides in the playlist. */
internal const val MAX_SLIDES = 80

/** How many titles each catalog contributes to the playlist. */
internal const val ITEMS_PER_CATALOG = 20

/** Catalogs the ambient playlist is built from. */
internal val KH_AMBIENT_CATALOGS = listOf(
    "kh.movie.trending",
    "kh.series.trending",
    "kh.movie.new",
    "kh.movie.top",
    "kh.series.top",
    "kh.cartoons"
)

/**
 * Builds the Ambient Mode slideshow.
 *
 * Reads the enabled installed addons and the media server's addons, picks a few catalogs (the Kinohub
 * ambient catalogs, the selected hero catalogs, or the first catalog shown on Home), fetches the top
 * items of those rows and turns them into slides, optionally enriched with TMDb data.
 */
@Singleton
class AmbientSlideLoader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val addonRepository: AddonRepository,
    private val serverCatalog: ServerCatalog,
    private val catalogRepository: CatalogRepository,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val metaPreviewEnricher: MetaPreviewEnricher,
) {
    /**
     * Slides come out in the order chosen by AmbientRecent.order; items with no usable image never
     * become slides.
     */
    suspend fun load(selectedKeys: List<String>): List<AmbientSlide> = coroutineScope {
        // Enabled installed addons plus the media server's addons.
        val installed = addonRepository.getInstalledAddons().first()
        val kinohub = serverCatalog.getAddons().first()
        val ambientCatalogs = (installed.enabledAddons() + kinohub).ambientCatalogs()

        // Explicit picks take priority; otherwise use the stored hero catalog selection.
        val selected = selectedKeys.ifEmpty { layoutPreferenceDataStore.heroCatalogSelections.first() }
        // Without explicit picks, the available Kinohub ambient catalogs are used first.
        val heroCatalogs = if (selectedKeys.isEmpty()) {
            // Follows the order of KH_AMBIENT_CATALOGS rather than the user's order, and ids with
            // no matching catalog are skipped.
            KH_AMBIENT_CATALOGS.mapNotNull { id -> ambientCatalogs.firstOrNull { it.catalog.id == id } }
        } else emptyList()
        // Otherwise the selected catalogs, or the first catalog shown on Home, at most three.
        val fallback = if (heroCatalogs.isNotEmpty()) heroCatalogs else {
            // Keeps the selection's order and skips keys that match no available catalog.
            val fromSelection = selected.mapNotNull { key -> ambientCatalogs.firstOrNull { it.key == key } }
            fromSelection
                .ifEmpty { ambientCatalogs.filter { shouldShowOnHome(it.catalog) }.take(1) }
                .take(3)
        }
        val sources = fallback

        val hideUnreleased = layoutPreferenceDataStore.hideUnreleasedContent.first()
        // The catalogs are fetched concurrently, but awaitAll keeps the order of sources, so the
        // interleaving follows catalog priority.
        val rows = sources
            .map { async { fetchItems(it, hideUnreleased) } }
            .awaitAll()

        // Round-robin across catalogs so the slideshow isn't one genre after another, then dedupe.
        val seen = HashSet<String>()
        // Dedupe happens before the cap, so MAX_SLIDES counts distinct items. The first occurrence
        // wins, so the earlier catalog keeps a shared title.
        val merged = interleave(rows).filter { seen.add("${it.apiType}:${it.id}") }.take(MAX_SLIDES)

        // Apply TMDb enrichment when it is enabled for any kind of data.
        val tmdbSettings = tmdbSettingsDataStore.settings.value
        // If TMDb is enabled but no kind of data is turned on, enrichment is skipped.
        val enriched = if (tmdbSettings.enabled && (tmdbSettings.useArtwork || tmdbSettings.useBasicInfo || tmdbSettings.useDetails)) {
            metaPreviewEnricher.enrich(merged, tmdbSettings)
        } else {
            merged
        }

        // Swap in screen stills as backdrops for TMDb items.
        val withScreens = withScreenBackdrops(enriched)
        // Final ordering is left to AmbientRecent.
        AmbientRecent.order(withScreens.mapNotNull { it.toSlide() })
    }

    /**
     * For items with a tmdb: id, fetches the title's screen stills and uses a random one of the first
     * three as its backdrop, with at most six lookups running at once. Items without a tmdb: id are
     * kept as they are; items whose lookup fails or returns no stills are dropped.
     */
    private suspend fun withScreenBackdrops(items: List<MetaPreview>): List<MetaPreview> = coroutineScope {
        // The permit covers only the network lookup, so items without a tmdb: id never wait on it.
        val gate = Semaphore(6)
        items.map { item ->
            async {
                if (!item.id.startsWith("tmdb:")) return@async item
                val pool = gate.withPermit {
                    runCatching {
                        KinoHubHomeFeeds.screenBackdrops(item.id, item.apiType == "series")
                    }.getOrDefault(emptyList())
                }
                // An empty pool, including a failed lookup, gives null, and filterNotNull then
                // drops the item.
                pool.take(3).randomOrNull()?.let { item.copy(background = it) }
            }
        }.awaitAll().filterNotNull()
    }

    private suspend fun fetchItems(entry: AmbientCatalog, hideUnreleased: Boolean): List<MetaPreview> {
        // Waits for the first result that isn't Loading. An error result leaves the row empty.
        val state = catalogRepository
            .getCatalog(
                addonBaseUrl = entry.addon.baseUrl,
                addonId = entry.addon.id,
                addonName = entry.addon.displayName,
                catalogId = entry.catalog.id,
                catalogName = entry.catalog.name,
                type = entry.catalog.apiType,
                skip = 0,
                supportsSkip = entry.catalog.skipStep(),
                supportsExtraSkip = entry.catalog.supportsExtra("skip"),
            )
            .first { it !is NetworkResult.Loading }

        // Unreleased items are filtered before the cap, so ITEMS_PER_CATALOG counts only released
        // items.
        val notHiddenWhenUnreleased = if (hideUnreleased) {
            (state as? NetworkResult.Success)?.data?.filterReleasedItems(LocalDate.now())
        } else {
            (state as? NetworkResult.Success)?.data
        }
        return notHiddenWhenUnreleased?.items?.take(ITEMS_PER_CATALOG).orEmpty()
    }

    private fun <T> interleave(lists: List<List<T>>): List<T> {
        // With no lists, longest is 0 and the result is empty.
        val longest = lists.maxOfOrNull { it.size } ?: 0
        return buildList {
            // Lists that run out are skipped. For example, [[A1,A2,A3],[B1]] gives A1,B1,A2,A3.
            for (i in 0 until longest) for (list in lists) list.getOrNull(i)?.let { add(it) }
        }
    }

    private fun MetaPreview.toSlide(): AmbientSlide? {
        // The background is preferred, with landscapePoster as a fallback. A blank string counts
        // as missing.
        val backdrop = background?.takeIf { it.isNotBlank() } ?: landscapePoster?.takeIf { it.isNotBlank() }
            ?: return null
        return AmbientSlide(
            id = "${apiType}:${id}",
            title = name,
            backdropUrl = backdrop,
            logoUrl = logo?.takeIf { it.isNotBlank() },
            genres = genres.take(MAX_GENRES).map { localizedGenreLabel(context, it) },
        )
    }
}
