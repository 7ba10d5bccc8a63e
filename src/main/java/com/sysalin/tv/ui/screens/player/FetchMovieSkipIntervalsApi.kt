/*
 * Passes both id and effectiveId to the repository's movie skip-interval lookup and returns the
 * resulting list.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.data.repository.SkipInterval

suspend fun fetchMovieSkipIntervalsApi(controller: PlayerRuntimeController, id: String, effectiveId: String): List<SkipInterval> =
        controller.skipIntroRepository.getMovieSkipIntervals(id, effectiveId)
