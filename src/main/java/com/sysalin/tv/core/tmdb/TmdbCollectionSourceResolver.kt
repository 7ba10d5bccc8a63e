package com.sysalin.tv.core.tmdb

import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.remote.api.TmdbCollectionSearchResult
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.TmdbCollectionSource
import com.sysalin.tv.ui.screens.cast.TMDB_IMAGE_BASE
import javax.inject.Inject
import javax.inject.Singleton

/** Resolves TMDB collections used as folder sources, in the profile's TMDB language. */
@Singleton
class TmdbCollectionSourceResolver @Inject constructor(
    private val tmdbMetadataService: TmdbMetadataService,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
) {
    /** The collections whose name matches [query]; empty when none match or TMDB fails. */
    suspend fun search(query: String): List<TmdbCollectionSearchResult> =
        tmdbMetadataService.searchCollections(query, tmdbSettingsDataStore.settings.value.language).orEmpty()

    /** The films of [source] in the collection's order, as "tmdb:" titles; throws when TMDB fails. */
    suspend fun items(source: TmdbCollectionSource): List<MetaPreview> {
        val collection = tmdbMetadataService.collection(source.collectionId, tmdbSettingsDataStore.settings.value.language)
            ?: throw IllegalStateException("TMDB collection ${source.collectionId} could not be loaded")
        return collection.parts.orEmpty().mapNotNull { part ->
            MetaPreview(
                id = "tmdb:${part.id}",
                apiType = "movie",
                name = part.title ?: return@mapNotNull null,
                poster = part.posterPath?.let { "$TMDB_IMAGE_BASE/w342$it" },
                background = part.backdropPath?.let { "$TMDB_IMAGE_BASE/w1280$it" },
                description = part.overview,
                releaseInfo = part.releaseDate?.take(4),
                released = part.releaseDate,
                imdbRating = part.voteAverage?.takeIf { it > 0 },
            )
        }
    }
}
