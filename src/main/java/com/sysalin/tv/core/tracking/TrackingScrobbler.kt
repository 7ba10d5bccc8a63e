/*
 * Defines the scrobble actions, the event they carry, the interface each service's scrobbler
 * implements and a one-line log summary of an event; the coordinator calls scrobble once per
 * signed-in service that can scrobble.
 */
package com.sysalin.tv.core.tracking

/**
 * wireValue is the text the coordinator writes into its failure log.
 */
enum class TrackingScrobbleAction(val wireValue: String) {
    START("start"),
    PAUSE("pause"),
    STOP("stop"),
}

/** Playback of [media] reached [progressPercent] (0..100). */
data class TrackingScrobbleEvent(
    val media: TrackingMediaReference,
    val progressPercent: Double,
)

interface TrackingScrobbler {
    val providerId: TrackingProviderId

    suspend fun scrobble(action: TrackingScrobbleAction, event: TrackingScrobbleEvent)
}

/** One line for the logs, e.g. "kind=SHOW imdb=tt1 tmdb=2 s=1 e=3 content=tt1 progress=42.0". */
fun scrobbleDiagnosticSummary(event: TrackingScrobbleEvent): String {
    val media = event.media
    val ids = media.ids
    return buildString {
        append("kind=").append(media.kind)
        // Only ids that are present get a field, in a fixed order; the season and episode pair
        // appears only when an episode is set.
        ids.imdb?.let { append(" imdb=").append(it) }
        ids.tmdb?.let { append(" tmdb=").append(it) }
        ids.tvdb?.let { append(" tvdb=").append(it) }
        ids.simkl?.let { append(" simkl=").append(it) }
        media.episode?.let { append(" s=").append(it.season).append(" e=").append(it.number) }
        media.catalog?.let { append(" content=").append(it.contentId) }
        append(" progress=").append(event.progressPercent)
    }
}
