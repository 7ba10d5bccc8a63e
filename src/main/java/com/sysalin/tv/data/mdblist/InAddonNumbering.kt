package com.sysalin.tv.data.mdblist

import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

// In-addon numbering: emits the items rewritten from the cached episode mappings, then resolves the
// mappings that are not cached yet and, if any of them remaps, emits the rewritten items once more.
internal class InAddonNumbering(
    private val provider: MdbListTrackingProgressProvider,
) {
    /**
     * Emits at most two lists for one call.
     */
    suspend operator fun invoke(
        collector: FlowCollector<List<WatchProgress>>,
        items: List<WatchProgress>,
    ) {
        // Initial projection: rewrite from cached mappings only.
        collector.emit(items.map { provider.withCachedAddonEpisode(it) })
        // Only episodes whose mapping is not yet cached need a resolve.
        val uncached = items
            .asSequence()
            .filter { it.season != null && it.episode != null && provider.episodeMappings.cached(it.contentId) == null }
            .map { it.contentId }
            .distinct()
            .toList()
        // When every episode is already cached, the first emission is final.
        if (uncached.isEmpty()) return
        // Taken once so every parallel resolve works against the same projection.
        val projection = provider.currentProjection()
        // Resolve all uncached mappings in parallel.
        val mappings = coroutineScope { uncached.map { async { provider.episodeMapping(it, projection) } }.awaitAll() }
        // Null results and mappings that do not remap trigger no second emission.
        if (mappings.any { it?.remaps == true }) {
            collector.emit(items.map { provider.withCachedAddonEpisode(it) })
        }
    }
}
