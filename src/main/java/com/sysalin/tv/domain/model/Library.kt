package com.sysalin.tv.domain.model

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** A title in the profile's library (saved locally or on a tracking service's list). */
data class LibraryEntry(
    val id: String,
    val type: String,
    val name: String,
    val poster: String? = null,
    val posterShape: PosterShape = PosterShape.POSTER,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val releaseInfo: String? = null,
    val imdbRating: Float? = null,
    val genres: List<String> = emptyList(),
    val addonBaseUrl: String? = null,
    /** Position of the entry in each list it is on (by list key). */
    val listRanks: Map<String?, Int> = emptyMap(),
    /** Position on the Trakt watchlist, when it is there. */
    val traktRank: Int? = null,
)

/** What the app hands the library to save one title. */
data class LibraryEntryInput(
    val itemId: String,
    val type: String,
    val title: String,
    val releaseYear: Int? = null,
    val traktId: Int? = null,
    val simklId: Int? = null,
    val imdbId: String? = null,
    val tmdbId: Int? = null,
    val poster: String? = null,
    val posterShape: PosterShape = PosterShape.POSTER,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val releaseInfo: String? = null,
    val imdbRating: Double? = null,
    val genres: List<String> = emptyList(),
    val addonBaseUrl: String? = null,
)

/** A tab of the library screen: one list of a tracking service or of the app. */
data class LibraryListTab(
    val key: String,
    /** The list's own name; empty for a list the app names ([titleRes]). */
    val title: String = "",
    val type: Type,
    val privacy: LibraryListPrivacy? = null,
    val description: String? = null,
    /** The service that holds the list, e.g. "trakt" or "mdblist". */
    val provider: String? = null,
    val sourceUrl: String? = null,
    val listKey: String? = null,
    /** Content types the list takes; empty for any. */
    val supportedContentTypes: Set<String> = emptySet(),
    /** Whether the user orders the list by hand. */
    val manualOrder: Boolean = false,
    /** The app's name for a list the service keeps (its watchlist, Simkl's status lists). */
    @StringRes val titleRes: Int? = null,
) {
    enum class Type {
        /** A list the user follows but does not own. */
        EXTERNAL,

        /** A list the user owns and can edit. */
        PERSONAL,

        /** A list the service keeps for the user (a watchlist, Simkl's status lists): its titles change, not the list. */
        WATCHLIST,
    }
}

@Composable
fun LibraryListTab.localizedTitle(): String = titleRes?.let { stringResource(it) } ?: title

enum class LibraryListPrivacy(val apiValue: String) {
    PRIVATE("private"),
    PUBLIC("public"),
}

/** Where the library reads and writes: the app's own library or a tracking service. */
enum class LibrarySourceMode {
    LOCAL,
    TRAKT,
    MDBLIST,
    SIMKL,
}
