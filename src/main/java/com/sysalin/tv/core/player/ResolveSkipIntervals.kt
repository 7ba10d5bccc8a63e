/*
 * Picks a skip-interval lookup by checking, in order, a movie content type, a "mal:" or "kitsu:"
 * prefix on effectiveId, then a series fallback needing a "tt" first id part plus season and
 * episode. A missing id part, season or episode returns null without querying skipIntroRepository.
 */
package com.sysalin.tv.core.player

import com.sysalin.tv.data.repository.SkipInterval
import com.sysalin.tv.data.repository.getSkipIntervalsForKitsu

/**
 * Looks up skip intervals for the given content, picking the lookup by content type and id scheme.
 */
internal suspend fun ExternalPlaybackTracker.resolveSkipIntervals(
    metadata: ExternalPlaybackMetadata,
    effectiveId: String,
): List<SkipInterval>? {
    // Movies
    if (metadata.contentType.equals("movie", ignoreCase = true)) {
        return skipIntroRepository.getMovieSkipIntervals(metadata.contentId, effectiveId)
    }

    // MAL and Kitsu ids
    if (effectiveId.startsWith("mal:")) {
        // mal:<malId>:<episodeNumber>
        val parts = effectiveId.split(":")
        val malId = parts.getOrNull(1) ?: return null
        // The episode comes from the third id part if numeric, else metadata.episode; "mal:123:5"
        // gives 5, "mal:123" with episode 7 gives 7.
        val episodeNumber = parts.getOrNull(2)?.toIntOrNull() ?: metadata.episode ?: return null
        // contentId is forwarded only when it starts with "tt", otherwise null.
        val imdbId = metadata.contentId.takeIf { it.startsWith("tt") }
        return skipIntroRepository.getSkipIntervalsForMal(malId, episodeNumber, imdbId, metadata.season, metadata.episode)
    }
    if (effectiveId.startsWith("kitsu:")) {
        // kitsu:<kitsuId>:<episodeNumber>
        val parts = effectiveId.split(":")
        val kitsuId = parts.getOrNull(1) ?: return null
        val episodeNumber = parts.getOrNull(2)?.toIntOrNull() ?: metadata.episode ?: return null
        val imdbId = metadata.contentId.takeIf { it.startsWith("tt") }
        return skipIntroRepository.getSkipIntervalsForKitsu(kitsuId, episodeNumber, imdbId, metadata.season, metadata.episode)
    }

    // Series episodes (requires IMDb id + season/episode)
    val imdbId = effectiveId.split(":").firstOrNull()
        ?.takeIf { it.startsWith("tt") } ?: return null
    val season = metadata.season ?: return null
    val episode = metadata.episode ?: return null
    return skipIntroRepository.getSkipIntervals(imdbId, season, episode)
}
