package com.sysalin.tv.domain.model

/** A catalog item: what a row or grid needs to show one title before its full meta is loaded. */
data class MetaPreview(
    val id: String,
    /** The type as requests spell it (the catalog's type). */
    val apiType: String,
    val name: String,
    val poster: String? = null,
    val posterShape: PosterShape = PosterShape.POSTER,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val releaseInfo: String? = null,
    val released: String? = null,
    val runtime: String? = null,
    val imdbRating: Double? = null,
    val genres: List<String> = emptyList(),
    val ageRating: String? = null,
    val status: String? = null,
    val country: String? = null,
    val language: String? = null,
    /** The poster url before any landscape/custom poster replaced it. */
    val rawPosterUrl: String? = null,
    val landscapePoster: String? = null,
    val mdbListRatings: List<MDBListRating>? = null,
    val mdbListRatingOrder: List<String> = MDBListSettings.DEFAULT_RATING_ORDER,
) {
    /** The type as the addon sent it, before normalisation. */
    val rawType: String
        get() = apiType

    /** The normalised type, e.g. "movie" or "series". */
    val type: String
        get() = apiType.trim().lowercase()

    /** The wide image for backdrops: the background, else the landscape poster. */
    val backdropUrl: String?
        get() = background?.takeIf { it.isNotBlank() } ?: landscapePoster?.takeIf { it.isNotBlank() }
}

enum class PosterShape {
    POSTER,
    LANDSCAPE,
    SQUARE,
}

/** One rating MDBList reports for a title, e.g. source "imdb" with value 7.8. */
data class MDBListRating(
    val source: String,
    val value: Double?,
    val score: Int? = null,
    val votes: Int? = null,
)

/** The user's MDBList settings. */
data class MDBListSettings(
    val enabled: Boolean = false,
    val apiKey: String = "",
    val ratingOrder: List<String> = DEFAULT_RATING_ORDER,
    val hiddenSources: Set<String> = emptySet(),
) {
    /** The rating sources to show, in the user's order. */
    fun enabledRatingOrder(): List<String> = ratingOrder.filter { it !in hiddenSources }

    companion object {
        val DEFAULT_RATING_ORDER = listOf(
            "imdb",
            "tmdb",
            "trakt",
            "letterboxd",
            "tomatoes",
            "audience",
            "metacritic",
        )
    }
}
