/*
 * Hands the imdbId, season and episode to the controller's skip-intro repository and returns its
 * interval list directly.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.data.repository.SkipInterval

suspend fun fetchImdbSkipIntervalsApi(controller: PlayerRuntimeController, imdbId: String, season: Int, episode: Int): List<SkipInterval> =
        controller.skipIntroRepository.getSkipIntervals(imdbId, season, episode)
