/*
 * Looks up skip intervals by kitsuId and kitsuEpisode through an extension function on the
 * controller's skip-intro repository. It also passes along the nullable imdbId, season and
 * episode.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.data.repository.SkipInterval
import com.sysalin.tv.data.repository.getSkipIntervalsForKitsu

internal suspend fun fetchKitsuSkipIntervalsApi(
    controller: PlayerRuntimeController,
    kitsuId: String,
    kitsuEpisode: Int,
    imdbId: String?,
    season: Int?,
    episode: Int?
): List<SkipInterval> {
    return controller.skipIntroRepository.getSkipIntervalsForKitsu(
        kitsuId,
        kitsuEpisode,
        imdbId,
        season,
        episode
    )
}
