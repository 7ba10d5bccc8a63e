package com.sysalin.tv.domain.model

/**
 * An installed (or just fetched) Stremio addon: its manifest, the url it was installed from, and
 * whether the user has it switched on.
 */
data class Addon(
    val id: String,
    val name: String,
    val version: String = "",
    val description: String? = null,
    val logo: String? = null,
    val background: String? = null,
    /** The manifest url with "/manifest.json" taken off; every resource url starts with it. */
    val baseUrl: String,
    val types: List<String> = emptyList(),
    /** The types exactly as the manifest spells them (types may be normalised). */
    val rawTypes: List<String> = types,
    val idPrefixes: List<String> = emptyList(),
    val resources: List<AddonResource> = emptyList(),
    val catalogs: List<CatalogDescriptor> = emptyList(),
    val enabled: Boolean = true,
) {
    /** The name shown for the addon: its manifest name, else its id. */
    val displayName: String
        get() = name.ifBlank { id }
}

/**
 * A resource the addon serves ("catalog", "meta", "stream", "subtitles", ...). A resource given
 * as a plain name in the manifest takes the addon's types and idPrefixes (null here).
 */
data class AddonResource(
    val name: String,
    val types: List<String>? = null,
    val idPrefixes: List<String>? = null,
)

/** One catalog an addon declares in its manifest. */
data class CatalogDescriptor(
    /** The catalog's type as the manifest spells it; requests use it as is. */
    val apiType: String,
    val id: String,
    val name: String,
    val extra: List<CatalogExtra> = emptyList(),
) {
    /** The normalised type ("movie", "series", or the addon's own). */
    val type: String
        get() = apiType.trim().lowercase()

    /** A catalog that answers only searches (it requires the "search" extra). */
    fun isSearchOnlyCatalog(): Boolean =
        extra.any { it.name == "search" && it.isRequired }
}

/** An extra property a catalog accepts, e.g. "search", "genre" or "skip". */
data class CatalogExtra(
    val name: String,
    val isRequired: Boolean = false,
    val options: List<String> = emptyList(),
    val optionsLimit: Int = 1,
)

fun CatalogDescriptor.supportsExtra(name: String): Boolean =
    extra.any { it.name.equals(name, ignoreCase = true) }

/**
 * Whether the catalog pages with skip. Stremio paginates by "skip" when the catalog declares that
 * extra; a catalog with no extras at all (legacy manifests) also takes it.
 */
fun CatalogDescriptor.skipStep(): Boolean = extra.isEmpty() || supportsExtra("skip")

fun List<Addon>.enabledAddons(): List<Addon> = filter { it.enabled }

/** The addon's catalogs in the user's catalog order (keys as [catalogRowLegacyKey]); others keep theirs, after them. */
fun Addon.catalogsInOrder(order: List<String>): List<CatalogDescriptor> = catalogs.sortedBy { catalog ->
    order.indexOf(catalogRowLegacyKey(id, catalog.apiType, catalog.id)).takeIf { it >= 0 } ?: Int.MAX_VALUE
}
