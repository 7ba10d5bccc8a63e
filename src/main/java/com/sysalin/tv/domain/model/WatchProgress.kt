package com.sysalin.tv.domain.model

/**
 * How far a profile got in one title (movie) or one episode. [progressPercent] (0..100) is an
 * explicit figure that wins over position/duration, e.g. 100 for "marked watched".
 */
data class WatchProgress(
    val contentId: String,
    val contentType: String,
    val name: String,
    val poster: String?,
    val backdrop: String?,
    val logo: String?,
    val videoId: String,
    val season: Int?,
    val episode: Int?,
    val episodeTitle: String?,
    val position: Long,
    val duration: Long,
    val lastWatched: Long,
    val progressPercent: Float? = null,
    /** The tracking provider's own id for this playback entry, when it came from one. */
    val trackingProviderItemId: String? = null,
) {
    /** Progress as a fraction 0..1. */
    val progressPercentage: Float
        get() {
            progressPercent?.let { return (it / 100f).coerceIn(0f, 1f) }
            if (duration <= 0L) return 0f
            return (position.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
        }

    /** From 90 % on a title counts as watched. */
    fun isCompleted(): Boolean = progressPercentage >= 0.9f

    fun isInProgress(): Boolean =
        !isCompleted() && (position > 0L || progressPercentage > 0f)
}

/**
 * A tracking service's entry for a movie (no [season]/[episode]) or an episode: no artwork and no
 * position, only [progressPercent]. Its video id is the content id, or "contentId:season:episode".
 */
internal fun trackedWatchProgress(
    contentId: String,
    contentType: String,
    name: String,
    season: Int?,
    episode: Int?,
    lastWatched: Long,
    progressPercent: Float,
    episodeTitle: String? = null,
    trackingProviderItemId: String? = null,
) = WatchProgress(
    contentId = contentId,
    contentType = contentType,
    name = name,
    poster = null,
    backdrop = null,
    logo = null,
    videoId = if (season == null || episode == null) contentId else "$contentId:$season:$episode",
    season = season,
    episode = episode,
    episodeTitle = episodeTitle,
    position = 0L,
    duration = 0L,
    lastWatched = lastWatched,
    progressPercent = progressPercent,
    trackingProviderItemId = trackingProviderItemId,
)
