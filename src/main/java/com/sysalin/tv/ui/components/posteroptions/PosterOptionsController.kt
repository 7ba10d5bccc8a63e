/*
 * Converts a MetaPreview into the models used when acting on a poster. It builds a finished
 * watch-progress record for a movie and a library entry for saving the item.
 */
package com.sysalin.tv.ui.components.posteroptions

import com.sysalin.tv.data.repository.parseContentIds
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.PosterShape
import com.sysalin.tv.domain.model.WatchProgress

/**
 * Position and duration are both 1 with 100 percent, so the item reads as fully watched. videoId
 * reuses the content id and season/episode stay null, matching a movie rather than an episode.
 */
fun buildCompletedMovieProgress(item: MetaPreview): WatchProgress =
    WatchProgress(
        contentId = item.id,
        contentType = item.apiType,
        name = item.name,
        poster = item.poster,
        backdrop = item.backdropUrl,
        logo = item.logo,
        videoId = item.id,
        season = null,
        episode = null,
        episodeTitle = null,
        position = 1L,
        duration = 1L,
        lastWatched = System.currentTimeMillis(),
        progressPercent = 100f,
    )

fun MetaPreview.toLibraryEntryInput(addonBaseUrl: String): LibraryEntryInput {
    // Takes the first run of four digits, so "2019–2021" gives 2019. A null or digit-less
    // releaseInfo gives null.
    val releaseYear = Regex("(\\d{4})").find(releaseInfo ?: "")
        ?.groupValues
        ?.getOrNull(1)
        ?.toIntOrNull()
    // The ids parsed from the item id supply the trakt, simkl, imdb and tmdb fields below.
    val contentIds = parseContentIds(id)
    val useLandscapePoster = posterShape == PosterShape.LANDSCAPE
    // For landscape items, rawPosterUrl is preferred when it is non-blank; otherwise poster is
    // used.
    val effectivePosterUrl = if (useLandscapePoster) {
        rawPosterUrl?.takeIf { it.isNotBlank() } ?: poster
    } else {
        poster
    }
    // Landscape items are saved with the POSTER shape; all other shapes pass through unchanged.
    val effectivePosterShape = if (useLandscapePoster) PosterShape.POSTER else posterShape
    return LibraryEntryInput(
        itemId = id,
        type = apiType,
        title = name,
        releaseYear = releaseYear,
        traktId = contentIds.trakt,
        simklId = contentIds.simkl,
        imdbId = contentIds.imdb,
        tmdbId = contentIds.tmdb,
        poster = effectivePosterUrl,
        posterShape = effectivePosterShape,
        background = background,
        logo = logo,
        description = description,
        releaseInfo = releaseInfo,
        imdbRating = imdbRating,
        genres = genres,
        addonBaseUrl = addonBaseUrl,
    )
}
