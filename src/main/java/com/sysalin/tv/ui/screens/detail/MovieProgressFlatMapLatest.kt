/*
 * Streams a movie's watch progress by observing each distinct stored id and emitting whichever
 * non-null record has the latest lastWatched value.
 */
package com.sysalin.tv.ui.screens.detail

import com.sysalin.tv.domain.model.WatchProgress
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

internal suspend inline fun FlowCollector<WatchProgress?>.emitMovieProgress(
    vm: MetaDetailsViewModel,
    rawItemId: String
) {
    // Any source emitting re-runs the pick; ids "tt1" and "TT1" share one flow, and null records
    // are dropped.
    emitAll(
        combine(
            // Non-blank ids, deduplicated case-insensitively, each observed for progress
            listOf(rawItemId, vm.itemId)
                .filter { !it.isBlank() }
                .distinctBy { it.lowercase(Locale.ROOT) }
                .map { candidateId ->
                    vm.watchProgressRepository.getProgress(candidateId)
                }
        ) { progressList ->
            progressList.filterNotNull().maxByOrNull { it.lastWatched }
        }
    )
}
