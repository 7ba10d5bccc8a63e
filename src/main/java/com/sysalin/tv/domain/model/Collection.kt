package com.sysalin.tv.domain.model

import java.util.Locale

/** A user-made folder on Home that gathers titles from several sources. */
data class CollectionFolder(
    val id: String,
    val title: String,
    val sources: List<CollectionSource> = emptyList(),
)

/** Where a collection folder takes titles from. */
sealed interface CollectionSource

data class AddonCatalogCollectionSource(
    val addonId: String,
    val type: String,
    val catalogId: String,
    val genre: String? = null,
) : CollectionSource

data class TmdbCollectionSource(
    val collectionId: Int,
    val name: String? = null,
) : CollectionSource

data class TraktCollectionSource(
    val username: String,
    val listSlug: String,
    val name: String? = null,
) : CollectionSource

/** Catalog types are compared without case, and "tv" is "series". */
fun catalogTypesMatch(a: String, b: String): Boolean = normalizeCatalogType(a) == normalizeCatalogType(b)

/** Key of an addon catalog within collections: "addonId|type|catalogId", type normalised. */
fun collectionCatalogKey(addonId: String, type: String, catalogId: String): String =
    "$addonId|${normalizeCatalogType(type)}|$catalogId"

private fun normalizeCatalogType(type: String): String =
    when (val t = type.trim().lowercase(Locale.ROOT)) {
        "tv" -> "series"
        else -> t
    }
