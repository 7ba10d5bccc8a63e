package com.sysalin.tv.core.tmdb

import android.util.Log
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.remote.api.TmdbCollectionSearchResult
import com.sysalin.tv.data.remote.dto.TmdbCollectionDto
import com.sysalin.tv.data.remote.dto.TmdbDiscoverResponseDto
import com.sysalin.tv.data.remote.dto.TmdbPersonDto
import com.sysalin.tv.data.remote.dto.TmdbTitleDetailsDto
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/** TMDB metadata of titles, in the profile's language, remembered per title and language. */
@Singleton
class TmdbMetadataService @Inject constructor(
    private val tmdbApi: TmdbApi,
    private val tmdbService: TmdbService,
) {
    private val seriesNames = ConcurrentHashMap<String, String>()

    /** The name TMDB gives the TV show [tmdbId] in [language]; null when unknown or on failure. */
    suspend fun seriesName(tmdbId: Int, language: String): String? {
        val key = "$tmdbId:$language"
        seriesNames[key]?.let { return it }
        val name = try {
            tmdbApi.getTvDetails(tmdbId, TMDB_API_KEY, language).body()?.name?.takeIf { it.isNotBlank() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("TmdbMetadataService", "TMDB tv/$tmdbId failed: ${e.message}")
            null
        }
        name?.let { seriesNames[key] = it }
        return name
    }

    /** The person [personId] with their movie and TV credits; null on failure. */
    suspend fun person(personId: Int, language: String): TmdbPersonDto? = quietly("person/$personId") {
        tmdbApi.getPerson(personId, TMDB_API_KEY, language).body()
    }

    /** The title [tmdbId] ([mediaType] "movie" or "tv") with its cast, companies and networks; null on failure. */
    suspend fun titleDetails(tmdbId: Int, mediaType: String, language: String): TmdbTitleDetailsDto? =
        quietly("$mediaType/$tmdbId") { tmdbApi.getTitleDetails(mediaType, tmdbId, TMDB_API_KEY, language).body() }

    /**
     * One page of the titles of a genre, a production company or a network ([kind] "genre",
     * "company" or "network"),
     * [mediaType] "movie" or "tv"; null on failure.
     */
    suspend fun discover(kind: String, id: Int, mediaType: String, language: String, page: Int): TmdbDiscoverResponseDto? =
        quietly("discover/$mediaType $kind $id") {
            tmdbApi.discover(
                mediaType = mediaType,
                apiKey = TMDB_API_KEY,
                language = language,
                withGenres = id.takeIf { kind == "genre" },
                withCompanies = id.takeIf { kind == "company" },
                withNetworks = id.takeIf { kind == "network" },
                page = page,
            ).body()
        }

    /** TMDB collections (film series) whose name matches [query]; null on failure. */
    suspend fun searchCollections(query: String, language: String): List<TmdbCollectionSearchResult>? =
        quietly("search/collection") { tmdbApi.searchCollections(TMDB_API_KEY, query, language).body()?.results }

    /** The collection [collectionId] with its films; null on failure. */
    suspend fun collection(collectionId: Int, language: String): TmdbCollectionDto? = quietly("collection/$collectionId") {
        tmdbApi.getCollection(collectionId, TMDB_API_KEY, language).body()
    }

    private suspend fun <T> quietly(what: String, block: suspend () -> T?): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("TmdbMetadataService", "TMDB $what failed: ${e.message}")
        null
    }
}
