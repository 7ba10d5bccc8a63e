package com.sysalin.tv.core.tracking

enum class TrackingMediaKind {
    MOVIE,
    SHOW,
}

/** An episode in the numbering of the addon the title came from. */
data class TrackingEpisodeReference(
    val season: Int?,
    val number: Int,
    val title: String? = null,
)

/** Where the title lives in the app's catalogue: its content id and the played video id. */
data class TrackingCatalogReference(
    val contentId: String,
    val videoId: String? = null,
)

/** A movie, or a show with an optional episode, as a tracking service is told of it. */
data class TrackingMediaReference(
    val kind: TrackingMediaKind,
    val ids: TrackingExternalIds,
    val title: String? = null,
    val year: Int? = null,
    val episode: TrackingEpisodeReference? = null,
    val catalog: TrackingCatalogReference? = null,
)

/** One title or episode to add to a service's watch history, watched at [watchedAt] (epoch ms). */
data class TrackingHistoryItem(
    val media: TrackingMediaReference,
    val watchedAt: Long,
)

/** How many items a history write applied, and how many the service did not know. */
data class TrackingMutationResult(
    val applied: Int,
    val notFound: Int = 0,
)
