/*
 * Declares the TMDB v3 requests. Each takes the api key as a query parameter and an optional
 * language, which Retrofit leaves out of the url when it is null. Ids go in the path as Int,
 * except in findByExternalId, whose results supply the TMDB ids that the other calls take.
 * getTitleDetails and getPerson fold credits into the same request through append_to_response.
 * TmdbCollectionSearchResult, declared alongside, has the shape of one collection search hit.
 */
package com.sysalin.tv.data.remote.api

import com.squareup.moshi.Json
import com.sysalin.tv.data.remote.dto.TmdbCollectionDto
import com.sysalin.tv.data.remote.dto.TmdbCollectionSearchResponseDto
import com.sysalin.tv.data.remote.dto.TmdbDiscoverResponseDto
import com.sysalin.tv.data.remote.dto.TmdbFindResultDto
import com.sysalin.tv.data.remote.dto.TmdbPersonDto
import com.sysalin.tv.data.remote.dto.TmdbSeasonDetailsDto
import com.sysalin.tv.data.remote.dto.TmdbTitleDetailsDto
import com.sysalin.tv.data.remote.dto.TmdbTvDetailsDto
import com.sysalin.tv.data.remote.dto.TmdbVideosResponseDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The Movie Database, v3 (base url ".../3/"). */
interface TmdbApi {
    /**
     * Show-level details only; each season is fetched separately by getTvSeasonDetails with the
     * same id.
     */
    @GET("tv/{id}")
    suspend fun getTvDetails(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
    ): Response<TmdbTvDetailsDto>

    /**
     * [season] is the season number, not a TMDB season id; for example, id 1399 with season 2
     * requests tv/1399/season/2.
     */
    @GET("tv/{id}/season/{season}")
    suspend fun getTvSeasonDetails(
        @Path("id") id: Int,
        @Path("season") season: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
    ): Response<TmdbSeasonDetailsDto>

    /** Looks a title up by an outside id; [externalSource] is e.g. "imdb_id" or "tvdb_id". */
    @GET("find/{external_id}")
    suspend fun findByExternalId(
        @Path("external_id") externalId: String,
        @Query("api_key") apiKey: String,
        @Query("external_source") externalSource: String,
    ): Response<TmdbFindResultDto>

    /**
     * Same query shape as getTvVideos; only the path differs, so the caller chooses by media type.
     */
    @GET("movie/{id}/videos")
    suspend fun getMovieVideos(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
    ): Response<TmdbVideosResponseDto>

    /**
     * Mirror of getMovieVideos under the tv path, returning the same TmdbVideosResponseDto.
     */
    @GET("tv/{id}/videos")
    suspend fun getTvVideos(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
    ): Response<TmdbVideosResponseDto>

    /** A movie or TV show ([mediaType] "movie" or "tv") with its cast, companies and networks. */
    @GET("{media_type}/{id}")
    suspend fun getTitleDetails(
        @Path("media_type") mediaType: String,
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("append_to_response") appendToResponse: String = "credits",
    ): Response<TmdbTitleDetailsDto>

    /** A person with their movie and TV credits. */
    @GET("person/{id}")
    suspend fun getPerson(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("append_to_response") appendToResponse: String = "combined_credits",
    ): Response<TmdbPersonDto>

    /** Titles of a genre or production company; [mediaType] is "movie" or "tv". */
    @GET("discover/{media_type}")
    suspend fun discover(
        @Path("media_type") mediaType: String,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("with_genres") withGenres: Int? = null,
        @Query("with_companies") withCompanies: Int? = null,
        @Query("with_networks") withNetworks: Int? = null,
        @Query("page") page: Int = 1,
    ): Response<TmdbDiscoverResponseDto>

    /**
     * Retrofit encodes [query], so the caller does not escape spaces or symbols; [page] starts at
     * 1.
     */
    @GET("search/collection")
    suspend fun searchCollections(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1,
    ): Response<TmdbCollectionSearchResponseDto>

    /**
     * Takes the Int id of a collection, such as one from a searchCollections hit.
     */
    @GET("collection/{id}")
    suspend fun getCollection(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
    ): Response<TmdbCollectionDto>
}

/** One hit of a TMDB collection search. */
data class TmdbCollectionSearchResult(
    val id: Int,
    val name: String? = null,
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
)
