/*
 * Tells whether a preview was watched by checking its id in the series or movie set, read at call
 * time.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.runtime.State
import com.sysalin.tv.domain.model.MetaPreview

class SearchWatchedFilter(
    private val watchedSeriesIds: State<Set<String>>,
    private val watchedMovieIds: State<Set<String>>
) : (MetaPreview) -> Boolean {

    override operator fun invoke(item: MetaPreview): Boolean {
        // "series" or "tv" in any case picks the series set; any other type, such as "movie", uses
        // the movie set.
        val watchedSet = if (item.apiType.equals("series", ignoreCase = true) ||
            item.apiType.equals("tv", ignoreCase = true)
        ) {
            watchedSeriesIds.value
        } else {
            watchedMovieIds.value
        }
        return item.id in watchedSet
    }
}
