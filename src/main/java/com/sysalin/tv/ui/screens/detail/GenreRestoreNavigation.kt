/*
 * Opens the genre browse screen for a tapped genre and records where the detail screen should
 * restore on return. The raw genre name is resolved to an id for the current UI language and TV or
 * movie kind. markGenreRestore then saves scroll and focus state, including the genre's index,
 * before the navigation callback fires.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.sysalin.tv.kinohub.KinoHubGenres
import com.sysalin.tv.kinohub.KinoHubStreamLabels

internal suspend fun genreRestoreNavigation(
    raw: String,
    tv: Boolean,
    index: Int,
    onNavigateToTmdbEntityBrowse: (String, Int, String, String) -> Unit,
    label: String,
    lifecycleOwner: LifecycleOwner,
    listState: LazyListState,
    savedRestoreScrollIndex: MutableIntState,
    savedRestoreScrollOffset: MutableIntState,
    restoreOnNextResume: MutableState<Boolean>,
    restoreFocusToken: MutableIntState,
    pendingRestoreType: MutableState<RestoreTarget?>,
    pendingRestoreEpisodeId: MutableState<String?>,
    pendingRestoreCastPersonId: MutableState<Int?>,
    pendingRestoreMoreLikeItemId: MutableState<String?>,
    pendingRestoreCollectionItemId: MutableState<String?>,
    pendingRestoreCompanyId: MutableState<Int?>,
    pendingRestoreGenreIndex: MutableIntState
) {
    // Nothing to open when the genre name has no id for the current UI language.
    val language = KinoHubStreamLabels.uiLanguage()
    val genreId = KinoHubGenres.idFor(raw, tv, language) ?: return
    // Restore state is stored before navigating so it is already in place when the screen resumes;
    // an unresolved genre returns earlier and leaves all restore state untouched.
    markGenreRestore(
        lifecycleOwner = lifecycleOwner,
        listState = listState,
        savedRestoreScrollIndex = savedRestoreScrollIndex,
        savedRestoreScrollOffset = savedRestoreScrollOffset,
        restoreOnNextResume = restoreOnNextResume,
        restoreFocusToken = restoreFocusToken,
        pendingRestoreType = pendingRestoreType,
        pendingRestoreEpisodeId = pendingRestoreEpisodeId,
        pendingRestoreCastPersonId = pendingRestoreCastPersonId,
        pendingRestoreMoreLikeItemId = pendingRestoreMoreLikeItemId,
        pendingRestoreCollectionItemId = pendingRestoreCollectionItemId,
        pendingRestoreCompanyId = pendingRestoreCompanyId,
        pendingRestoreGenreIndex = pendingRestoreGenreIndex,
        genreIndex = index
    )
    // Passes the literal kind "genre", the resolved id, the caller's label and "tv" or "movie"
    // picked by the tv flag.
    onNavigateToTmdbEntityBrowse("genre", genreId, label, if (tv) "tv" else "movie")
}
