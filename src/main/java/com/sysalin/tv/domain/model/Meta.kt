package com.sysalin.tv.domain.model

/** Full metadata of one title, as an addon's meta resource gives it. */
data class Meta(
    val id: String,
    /** The type as the addon names it, e.g. "series" or "movie". */
    val type: String,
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
    val imdbId: String? = null,
    val genres: List<String> = emptyList(),
    val director: List<String> = emptyList(),
    val writer: List<String> = emptyList(),
    val cast: List<String> = emptyList(),
    val castMembers: List<MetaCastMember> = emptyList(),
    val country: String? = null,
    val language: String? = null,
    val ageRating: String? = null,
    val status: String? = null,
    val productionCompanies: List<MetaCompany> = emptyList(),
    val networks: List<MetaCompany> = emptyList(),
    val trailers: List<MetaTrailer> = emptyList(),
    val videos: List<Video> = emptyList(),
) {
    /** The type as requests spell it (the addon's own). */
    val apiType: String
        get() = type
}

/** One episode (or the single video) of a meta. */
data class Video(
    val id: String,
    val title: String,
    val released: String? = null,
    val thumbnail: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val overview: String? = null,
    val runtime: String? = null,
    /** Streams the addon embeds in the video object, used when its stream resource has none. */
    val streams: List<Stream> = emptyList(),
) {
    /** False only when the release date is known and still ahead. */
    val hasAired: Boolean
        get() = released?.let(::parseReleaseEpochMs)?.let { it <= System.currentTimeMillis() } ?: true
}

data class MetaCastMember(
    val name: String,
    val character: String? = null,
    val photo: String? = null,
    val tmdbId: Int? = null,
)

data class MetaCompany(
    val name: String,
    val logo: String? = null,
    val tmdbId: Int? = null,
)

data class MetaTrailer(
    val source: String,
    val type: String? = null,
    val name: String? = null,
    val lang: String? = null,
    val official: Boolean? = null,
    val size: Int? = null,
)

/** Where watching goes on from: the next episode's season and video id. */
data class NextToWatch(
    val nextVideoId: String?,
    val nextSeason: Int?,
    val nextEpisode: Int? = null,
)

/** A person's credits grouped under one role (acting, directing, ...). */
data class PersonRoleGroup(
    val role: String,
    val items: List<MetaPreview> = emptyList(),
)

/** ISO-8601 date or date-time (as Stremio addons send "released") to epoch ms, or null. */
internal fun parseReleaseEpochMs(value: String): Long? {
    val text = value.trim()
    if (text.isEmpty()) return null
    return runCatching { java.time.Instant.parse(text).toEpochMilli() }.getOrNull()
        ?: runCatching {
            java.time.LocalDate.parse(text.take(10)).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
        }.getOrNull()
}
