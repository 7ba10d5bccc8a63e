package com.sysalin.tv.domain.model

/** One page (or the pages loaded so far) of a catalog, as shown in a row. */
data class CatalogRow(
    val addonId: String,
    val addonName: String,
    val addonBaseUrl: String,
    val catalogId: String,
    val catalogName: String,
    /** The catalog type as requests spell it. */
    val apiType: String,
    val items: List<MetaPreview> = emptyList(),
    val isLoading: Boolean = false,
    val hasMore: Boolean = false,
    /** The skip the next page starts at. */
    val currentPage: Int = 0,
    val supportsSkip: Boolean = false,
    val extraArgs: Map<String, String> = emptyMap(),
) {
    val type: String
        get() = apiType.trim().lowercase()
}

/** Key of a catalog row as layouts and settings store it: "addonId_type_catalogId". */
fun catalogRowLegacyKey(addonId: String, type: String, catalogId: String): String =
    "${addonId}_${type}_${catalogId}"

fun CatalogRow.legacyKey(): String = catalogRowLegacyKey(addonId, apiType, catalogId)

/** Key that tells rows apart also when one catalog is shown with different extras. */
fun CatalogRow.stableKey(): String =
    if (extraArgs.isEmpty()) {
        legacyKey()
    } else {
        legacyKey() + "?" + extraArgs.entries.sortedBy { it.key }.joinToString("&") { "${it.key}=${it.value}" }
    }

/** Stand-in items carry no image. */
fun isPlaceholder(url: String?): Boolean = url.isNullOrBlank()

/**
 * Appends a newly loaded page to the row: items already present (same id and type) are not
 * repeated; paging state comes from the new page.
 */
fun mergeCatalogPage(existing: CatalogRow, page: CatalogRow): CatalogRow {
    val seen = existing.items.mapTo(HashSet()) { it.apiType + ":" + it.id }
    val added = page.items.filter { seen.add(it.apiType + ":" + it.id) }
    return existing.copy(
        items = existing.items + added,
        isLoading = false,
        hasMore = page.hasMore && added.isNotEmpty(),
        currentPage = page.currentPage,
    )
}
