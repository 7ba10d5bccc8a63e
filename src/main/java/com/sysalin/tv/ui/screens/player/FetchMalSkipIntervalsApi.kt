/*
 * Fetches skip intervals for malId and malEpisode from the controller's skip-intro repository. It
 * also hands over the nullable imdbId, season and episode.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.data.repository.SkipInterval

internal suspend fun fetchMalSkipIntervalsApi(
    controller: PlayerRuntimeController,
    malId: String,
    malEpisode: Int,
    imdbId: String?,
    season: Int?,
    episode: Int?
): List<SkipInterval> {
    return controller.skipIntroRepository.getSkipIntervalsForMal(
        malId,
        malEpisode,
        imdbId,
        season,
        episode
    )
}
