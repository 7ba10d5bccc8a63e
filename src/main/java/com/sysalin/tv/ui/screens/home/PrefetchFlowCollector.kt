/*
 * Collects a row index and, on the IO dispatcher, queues image loads for the first items of the
 * next few rows so their posters are cached before they scroll into view. Each card's pixel size
 * comes from catalogCardRequestMetrics and the density. That size is part of the memory cache key,
 * so a load is skipped only when an image for the same URL at the same size is already in memory.
 */
package com.sysalin.tv.ui.screens.home

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import coil3.ImageLoader
import coil3.memory.MemoryCache
import coil3.request.ImageRequest
import com.sysalin.tv.ui.util.StableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class PrefetchFlowCollector(
    private val prefetchAheadRows: Int,
    private val latestCarouselRowsForImagePrefetch: State<StableList<HeroCarouselRow>>,
    private val prefetchItemsPerRow: Int,
    private val useLandscapePosters: Boolean,
    private val portraitCatalogCardWidth: Dp,
    private val portraitCatalogCardHeight: Dp,
    private val landscapeCatalogCardWidth: Dp,
    private val landscapeCatalogCardHeight: Dp,
    private val effectiveExpandEnabled: Boolean,
    private val density: Density,
    private val verticalPrefetchImageLoader: ImageLoader,
    private val context: Context
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = withContext(Dispatchers.IO) {
        // The loop starts at offset 1, so the emitted row itself is not prefetched. For example,
        // value 4 with prefetchAheadRows 2 covers rows 5 and 6, and a count of zero or less leaves
        // the range empty.
        for (offset in 1..prefetchAheadRows) {
            val targetRow = latestCarouselRowsForImagePrefetch.value.list.getOrNull(value + offset) ?: continue
            // Limits the work for each row to prefetchItemsPerRow items, or fewer when the row is
            // shorter.
            val previewCount = minOf(prefetchItemsPerRow, targetRow.items.list.size)
            for (itemIndex in 0 until previewCount) {
                val item = targetRow.items.list[itemIndex]
                val imageUrl = item.imageUrl ?: continue
                val metrics = catalogCardRequestMetrics(
                    item,
                    useLandscapePosters,
                    portraitCatalogCardWidth,
                    portraitCatalogCardHeight,
                    landscapeCatalogCardWidth,
                    landscapeCatalogCardHeight,
                    effectiveExpandEnabled
                )
                val requestWidthPx = with(density) { metrics.width.roundToPx() }
                val requestHeightPx = with(density) { metrics.height.roundToPx() }
                // Items whose size rounds to zero pixels are never requested.
                if (requestWidthPx > 0 && requestHeightPx > 0) {
                    val cacheKey = "${imageUrl}_${requestWidthPx}x${requestHeightPx}"
                    if (verticalPrefetchImageLoader.memoryCache?.get(MemoryCache.Key(cacheKey)) == null) {
                        verticalPrefetchImageLoader.enqueue(
                            ImageRequest.Builder(context)
                                .data(imageUrl)
                                .memoryCacheKey(cacheKey)
                                .size(requestWidthPx, requestHeightPx)
                                .build()
                        )
                    }
                }
            }
        }
    }
}
