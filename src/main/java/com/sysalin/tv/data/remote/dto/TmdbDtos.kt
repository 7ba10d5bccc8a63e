/*
 * Moshi models of TMDB responses, with @Json mapping snake_case keys to camelCase fields. Show
 * details list season summaries, and season details list full episodes. A find holds only ids. A
 * person embeds combined credits, and discover reuses that credit shape. Collection search results
 * and a title's collection use TmdbCollectionSearchResult from the api package. Most fields are
 * nullable. The ids of find items, collections, parts, people, credits, cast and companies are
 * non-null.
 */
package com.sysalin.tv.data.remote.dto

import com.squareup.moshi.Json

/**
 * numberOfSeasons is a separate count and is not derived from the seasons list here.
 */
data class TmdbTvDetailsDto(
    val id: Int? = null,
    val name: String? = null,
    val seasons: List<TmdbSeasonSummaryDto>? = null,
    @Json(name = "number_of_seasons") val numberOfSeasons: Int? = null,
)

/**
 * airDate is kept as the raw JSON string, and nothing here parses it.
 */
data class TmdbSeasonSummaryDto(
    @Json(name = "season_number") val seasonNumber: Int? = null,
    @Json(name = "episode_count") val episodeCount: Int? = null,
    val name: String? = null,
    @Json(name = "air_date") val airDate: String? = null,
)

/**
 * Season details hold the full episode list, while a summary gives only episodeCount.
 */
data class TmdbSeasonDetailsDto(
    @Json(name = "season_number") val seasonNumber: Int? = null,
    val episodes: List<TmdbEpisodeDto>? = null,
)

/**
 * Each episode repeats its seasonNumber, so an episode still names its season once lists from
 * several seasons are merged.
 */
data class TmdbEpisodeDto(
    @Json(name = "episode_number") val episodeNumber: Int? = null,
    @Json(name = "season_number") val seasonNumber: Int? = null,
    val name: String? = null,
    @Json(name = "air_date") val airDate: String? = null,
    @Json(name = "vote_average") val voteAverage: Double? = null,
)

/**
 * One lookup can return matches in both lists, and each match holds only its id.
 */
data class TmdbFindResultDto(
    @Json(name = "movie_results") val movieResults: List<TmdbFindItemDto>? = null,
    @Json(name = "tv_results") val tvResults: List<TmdbFindItemDto>? = null,
)

data class TmdbFindItemDto(
    val id: Int,
)

data class TmdbVideosResponseDto(
    val id: Int? = null,
    val results: List<TmdbVideoDto>? = null,
)

/**
 * Every field is nullable, so a filter on site, type or official must decide what a null means;
 * for example, official == true skips both false and null.
 */
data class TmdbVideoDto(
    val key: String? = null,
    val site: String? = null,
    val type: String? = null,
    val name: String? = null,
    @Json(name = "iso_639_1") val language: String? = null,
    val official: Boolean? = null,
    val size: Int? = null,
    @Json(name = "published_at") val publishedAt: String? = null,
)

/**
 * page and totalPages allow paging; for example, page 1 with totalPages 3 leaves two pages still
 * to fetch.
 */
data class TmdbCollectionSearchResponseDto(
    val page: Int? = null,
    val results: List<com.sysalin.tv.data.remote.api.TmdbCollectionSearchResult>? = null,
    @Json(name = "total_pages") val totalPages: Int? = null,
)

/**
 * parts lists the collection's movies, each with its own non-null id.
 */
data class TmdbCollectionDto(
    val id: Int,
    val name: String? = null,
    val overview: String? = null,
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    val parts: List<TmdbCollectionPartDto>? = null,
)

data class TmdbCollectionPartDto(
    val id: Int,
    val title: String? = null,
    val overview: String? = null,
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "vote_average") val voteAverage: Double? = null,
)

/**
 * combinedCredits sits inside the person object, so one response can give both the profile and the
 * credits; it is null when the key is absent.
 */
data class TmdbPersonDto(
    val id: Int,
    val name: String? = null,
    val biography: String? = null,
    @Json(name = "profile_path") val profilePath: String? = null,
    @Json(name = "known_for_department") val knownForDepartment: String? = null,
    @Json(name = "combined_credits") val combinedCredits: TmdbCombinedCreditsDto? = null,
)

/**
 * Cast and crew share TmdbCreditDto; job and department are read from crew entries.
 */
data class TmdbCombinedCreditsDto(
    val cast: List<TmdbCreditDto>? = null,
    val crew: List<TmdbCreditDto>? = null,
)

/** One credit of a person; a movie has title/release_date, a show name/first_air_date. */
data class TmdbCreditDto(
    val id: Int,
    @Json(name = "media_type") val mediaType: String? = null,
    val title: String? = null,
    val name: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "first_air_date") val firstAirDate: String? = null,
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    val overview: String? = null,
    @Json(name = "vote_average") val voteAverage: Double? = null,
    val job: String? = null,
    val department: String? = null,
)

/**
 * Discover results decode into the same TmdbCreditDto as a person's credits, so the title/name and
 * releaseDate/firstAirDate pairs still apply.
 */
data class TmdbDiscoverResponseDto(
    val page: Int? = null,
    @Json(name = "total_pages") val totalPages: Int? = null,
    val results: List<TmdbCreditDto>? = null,
)

/** A title's details as the detail page reads them: its cast, production companies, networks, runtime and collection. */
data class TmdbTitleDetailsDto(
    val id: Int? = null,
    @Json(name = "belongs_to_collection") val belongsToCollection: com.sysalin.tv.data.remote.api.TmdbCollectionSearchResult? = null,
    val credits: TmdbTitleCreditsDto? = null,
    @Json(name = "production_companies") val productionCompanies: List<TmdbCompanyDto>? = null,
    val networks: List<TmdbCompanyDto>? = null,
    val runtime: Int? = null,
    @Json(name = "episode_run_time") val episodeRunTime: List<Int>? = null,
)

/**
 * Only cast is modelled, and Moshi skips any other keys such as crew.
 */
data class TmdbTitleCreditsDto(
    val cast: List<TmdbCastDto>? = null,
)

data class TmdbCastDto(
    val id: Int,
    val name: String? = null,
    val character: String? = null,
    @Json(name = "profile_path") val profilePath: String? = null,
)

/**
 * Used for both productionCompanies and networks of TmdbTitleDetailsDto.
 */
data class TmdbCompanyDto(
    val id: Int,
    val name: String? = null,
    @Json(name = "logo_path") val logoPath: String? = null,
)
