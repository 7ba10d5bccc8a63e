/*
 * Builds the rows of both home layouts from the enabled addons and their catalogs.
 * homeCatalogPlaceholders gives one loading row per catalog, filled with fake items whose ids
 * start with "__placeholder_". isPlaceholderRow and heroItemsFrom use that prefix to tell these
 * rows apart from real data. loadCatalogPage fetches a row's real pages through the repository.
 * heroCatalogRows reuses the placeholder builder to pick the hero's own catalogs. buildModernRows
 * flattens HomeUiState into the modern carousel rows. Rows are matched by legacyKey throughout,
 * both for deduplication and for the keys the rows are saved under.
 */
package com.sysalin.tv.ui.screens.home

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.PosterShape
import com.sysalin.tv.domain.model.catalogRowLegacyKey
import com.sysalin.tv.domain.model.catalogsInOrder
import com.sysalin.tv.domain.model.legacyKey
import com.sysalin.tv.domain.model.skipStep
import com.sysalin.tv.domain.repository.CatalogRepository
import com.sysalin.tv.ui.util.asStable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

/** Placeholder cards a row shows until its first page arrives. */
const val CATALOG_PLACEHOLDER_COUNT = 6

/** How many hero items the carousel takes from the first loaded rows. */
const val HERO_ITEM_COUNT = 8

/**
 * Delegates to legacyKey, so the key that rows are deduplicated by in homeCatalogPlaceholders is
 * the same key their scroll and focus are saved under.
 */
fun CatalogRow.legacyRowKey(): String = legacyKey()

/**
 * Both conditions are needed: a real row can also be loading. A row with no items gives false,
 * because firstOrNull is null.
 */
fun CatalogRow.isPlaceholderRow(): Boolean =
    isLoading && items.firstOrNull()?.id?.startsWith("__placeholder_") == true

/**
 * One placeholder row per home catalog in the configured order: enabled addons in the user's
 * order, each addon's catalogs in manifest order. Catalogs that need an extra (search and the
 * like) and the keys the user turned off are left out.
 */
fun homeCatalogPlaceholders(addons: List<Addon>, disabledKeys: Set<String>, order: List<String> = emptyList()): List<CatalogRow> =
    addons.filter { it.enabled }.flatMap { addon ->
        addon.catalogsInOrder(order)
            .filter { catalog -> catalog.extra.none { it.isRequired } }
            .filter { catalog -> catalogRowLegacyKey(addon.id, catalog.apiType, catalog.id) !in disabledKeys }
            .map { catalog ->
                CatalogRow(
                    addonId = addon.id,
                    addonName = addon.displayName,
                    addonBaseUrl = addon.baseUrl,
                    catalogId = catalog.id,
                    catalogName = catalog.name,
                    apiType = catalog.apiType,
                    items = List(CATALOG_PLACEHOLDER_COUNT) { index ->
                        MetaPreview(id = "__placeholder_${catalog.id}_$index", apiType = catalog.apiType, name = "")
                    },
                    isLoading = true,
                    supportsSkip = catalog.skipStep(),
                )
            }
    }.distinctBy { it.legacyKey() }

/**
 * Used as the key of the collection row in both layouts, and as the collectionId in the modern
 * layout's folder payloads.
 */
const val COLLECTIONS_ROW_KEY = "collections"

/** The classic layout's rows: the collection folders (when any), then every catalog row. */
fun homeRowsOf(collections: List<CollectionFolder>, catalogRows: List<CatalogRow>): List<HomeRow> {
    // With no folders there is no collection row at all, so the catalog rows start at the top.
    val collectionRow = if (collections.isEmpty()) {
        emptyList()
    } else {
        listOf(HomeRow.CollectionRow(HomeCollection(COLLECTIONS_ROW_KEY, "", collections)))
    }
    // For example, 2 folders and 3 catalog rows give 4 rows: one collection row holding both
    // folders, then the 3 catalogs in their given order.
    return collectionRow + catalogRows.map { HomeRow.Catalog(it) }
}

/** One page of [row]'s catalog starting at [skip]; the first non-loading result. */
suspend fun loadCatalogPage(
    catalogRepository: CatalogRepository,
    row: CatalogRow,
    skip: Int,
): NetworkResult<CatalogRow> = runCatching {
    // first skips Loading emissions and returns the first Success or Error. A flow that ends
    // without one makes first throw, which getOrElse turns into an Error. CancellationException is
    // rethrown so that coroutine cancellation is not reported as a failed catalog.
    catalogRepository.getCatalog(
        addonBaseUrl = row.addonBaseUrl,
        addonId = row.addonId,
        addonName = row.addonName,
        catalogId = row.catalogId,
        catalogName = row.catalogName,
        type = row.apiType,
        skip = skip,
        extraArgs = row.extraArgs,
        supportsSkip = row.supportsSkip,
    ).first { it !is NetworkResult.Loading }
}.getOrElse { if (it is CancellationException) throw it; NetworkResult.Error(it.message ?: "catalog failed") }

/**
 * The hero's own catalogs: those chosen in Layout > Hero catalogs (keys as [catalogRowLegacyKey]),
 * in that order, shown on Home or not; with none chosen and no Home row, the first catalog. Empty
 * when the hero takes its items from the loaded [homeRows].
 */
fun heroCatalogRows(addons: List<Addon>, heroKeys: List<String>, homeRows: List<CatalogRow>): List<CatalogRow> {
    // No keys are passed as disabled, so the hero can use catalogs the user has hidden from Home.
    val all = homeCatalogPlaceholders(addons, emptySet())
    // Kept in the user's chosen order. A key that matches no current catalog, for example one from
    // a disabled addon, is dropped.
    val chosen = heroKeys.mapNotNull { key -> all.firstOrNull { it.legacyKey() == key } }
    // With no keys chosen and no Home rows, this is the first catalog, or empty if there are no
    // catalogs. With no keys chosen but Home rows present, it is empty, and the hero takes its
    // items from the loaded rows.
    return chosen.ifEmpty { if (homeRows.isEmpty()) all.take(1) else emptyList() }
}

/** Hero items: the first items with a backdrop from the loaded rows, in row order. */
fun heroItemsFrom(rows: List<CatalogRow>): List<MetaPreview> =
    rows.asSequence()
        .filter { !it.isPlaceholderRow() }
        .flatMap { it.items.asSequence() }
        .filter { !it.backdropUrl.isNullOrBlank() }
        .distinctBy { it.id }
        .take(HERO_ITEM_COUNT)
        .toList()

/**
 * The IMDb rating is formatted with Locale.US, so 7.46 becomes "7.5" with a dot on any device
 * locale. Genres are capped at three. Landscape posters serve directly as the hero image;
 * otherwise the backdrop is used.
 */
fun MetaPreview.toHeroPreview(): HeroPreview = HeroPreview(
    title = name,
    logo = logo,
    description = description,
    contentTypeText = apiType,
    isSeries = isSeriesType(apiType),
    yearText = extractYearText(type, releaseInfo, released),
    runtimeText = com.sysalin.tv.ui.util.formatHeroRuntime(runtime),
    imdbRatingText = imdbRating?.let { String.format(java.util.Locale.US, "%.1f", it) },
    ageRating = ageRating,
    status = status,
    country = country,
    language = language?.uppercase(),
    genres = genres.take(3).asStable(),
    poster = poster,
    backdrop = backdropUrl,
    imageUrl = if (posterShape == PosterShape.LANDSCAPE) poster else backdropUrl,
    mdbListRatings = mdbListRatings,
    mdbListRatingOrder = mdbListRatingOrder,
)

/**
 * Continue watching cards have no year or runtime. An in-progress card shows its episode title as
 * the description. A Next Up always counts as a series, prefers the episode overview over its
 * title, and prefers the episode thumbnail over the show backdrop.
 */
private fun ContinueWatchingItem.toHeroPreview(): HeroPreview = when (this) {
    is ContinueWatchingItem.InProgress -> HeroPreview(
        title = progress.name,
        logo = progress.logo,
        description = progress.episodeTitle,
        contentTypeText = progress.contentType,
        isSeries = isSeriesType(progress.contentType),
        yearText = null,
        runtimeText = null,
        poster = progress.poster,
        backdrop = progress.backdrop,
        imageUrl = progress.backdrop,
    )
    is ContinueWatchingItem.NextUp -> HeroPreview(
        title = info.name,
        logo = info.logo,
        description = info.overview ?: info.episodeTitle,
        contentTypeText = info.contentType,
        isSeries = true,
        yearText = null,
        runtimeText = null,
        poster = info.poster,
        backdrop = info.backdrop,
        imageUrl = info.thumbnail ?: info.backdrop,
    )
}

/**
 * The modern layout's rows: continue watching and the upcoming episodes (when shown), then every
 * catalog row.
 */
fun buildModernRows(state: HomeUiState): List<HeroCarouselRow> {
    val rows = mutableListOf<HeroCarouselRow>()
    // Continue watching always comes before upcoming episodes.
    for ((key, items) in listOf(CONTINUE_WATCHING_ROW_KEY to state.continueWatchingItems, UPCOMING_ROW_KEY to state.upcomingItems)) {
        // Both rows are left out when continue watching is off. Each is also left out on its own
        // when it has no items.
        if (!state.continueWatchingEnabled || items.isEmpty()) continue
        rows += HeroCarouselRow(
            key = key,
            title = "",
            items = items.map { item ->
                ModernCarouselItem(
                    key = item.continueWatchingItemKey().toString(),
                    heroPreview = item.toHeroPreview(),
                    payload = ModernPayload.ContinueWatching(item),
                    imageUrl = item.imageUrl,
                )
            }.asStable(),
        )
    }
    if (state.collections.isNotEmpty()) {
        rows += HeroCarouselRow(
            key = COLLECTIONS_ROW_KEY,
            title = "",
            items = state.collections.map { folder ->
                val focusKey = "folder_${folder.id}"
                // "folder_<id>" is both the item key and the payload's focus key, so restoring
                // focus finds the same card.
                ModernCarouselItem(
                    key = focusKey,
                    heroPreview = HeroPreview(
                        title = folder.title,
                        logo = null,
                        description = null,
                        contentTypeText = null,
                        isSeries = false,
                        yearText = null,
                        runtimeText = null,
                    ),
                    payload = ModernPayload.CollectionFolder(
                        focusKey = focusKey,
                        heroVideoUrl = null,
                        collectionId = COLLECTIONS_ROW_KEY,
                        folderId = folder.id,
                    ),
                )
            }.asStable(),
        )
    }
    for (row in state.catalogRows) {
        // A row that finished loading with no items is dropped. Rows still loading stay, so their
        // placeholder cards show.
        if (!row.isLoading && row.items.isEmpty()) continue
        val rowKey = row.legacyKey()
        // Item keys ("rowKey:itemId") and focus keys ("rowKey|itemId") carry the row key, so the
        // same title in two catalogs still gets distinct keys.
        rows += HeroCarouselRow(
            key = rowKey,
            title = row.catalogName,
            items = row.items.map { item ->
                ModernCarouselItem(
                    key = "$rowKey:${item.id}",
                    heroPreview = item.toHeroPreview(),
                    payload = ModernPayload.Catalog(
                        focusKey = "$rowKey|${item.id}",
                        itemId = item.id,
                        addonBaseUrl = row.addonBaseUrl,
                        trailerTitle = item.name,
                        trailerReleaseInfo = item.releaseInfo.orEmpty(),
                        trailerApiType = item.apiType,
                    ),
                    metaPreview = item,
                    imageUrl = item.poster,
                )
            }.asStable(),
            isLoading = row.isLoading,
            addonId = row.addonId,
            apiType = row.apiType,
            catalogId = row.catalogId,
            hasMore = row.hasMore,
        )
    }
    // Order: continue watching, upcoming, collections, then the catalog rows in the state's order.
    return rows
}
