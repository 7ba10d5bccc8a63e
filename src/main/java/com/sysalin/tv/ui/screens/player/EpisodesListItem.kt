/*
 * Renders one row of the player's episode list from an index into items. It works out whether the
 * row is the playing episode, whether it should take focus, and whether it has been watched. It
 * then passes these to EpisodeItem along with remembered action objects built from the constructor
 * callbacks. The season list, selected season and focus requesters pass through unchanged.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.domain.model.Video

internal class EpisodesListItem(
    private val items: List<Video>,
    private val uiState: PlayerUiState,
    private val lastOpenedEpisodeIndex: Int,
    private val currentEpisodeIndex: Int,
    private val isEpisodeWatched: (Video) -> Boolean,
    private val episodesFocusRequester: FocusRequester,
    private val sortedSeasons: List<Int>,
    private val onSeasonSelected: (Int) -> Unit,
    private val onEpisodeSelected: (Video) -> Unit,
    private val seasonTabFocusRequester: FocusRequester,
    private val detailsEpisode: MutableState<Video?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val video = items[index]
        val isCurrentEpisode =
            video.season == uiState.currentSeason && video.episode == uiState.currentEpisode
        // Item that should take focus: last opened episode, else the current one, else the first
        val isHighlighted = when {
            // A non-negative last-opened index always wins. For example, with lastOpened 3 and
            // current 5, only item 3 is highlighted.
            lastOpenedEpisodeIndex >= 0 -> index == lastOpenedEpisodeIndex
            // Without a last-opened index, any item that matches the playing season and episode is
            // highlighted, whatever its position.
            currentEpisodeIndex >= 0 -> isCurrentEpisode
            else -> index == 0
        }
        val isWatched = isEpisodeWatched(video)
        val blurUnwatchedEpisodes = uiState.blurUnwatchedEpisodes

        // Keyed only on scope, so the same instance survives recompositions of this row.
        val onSelectedAction = remember(scope) {
            EpisodesListSeasonTabFocus(scope, seasonTabFocusRequester)
        }
        val onClickAction = remember(onEpisodeSelected, video) {
            EpisodesListEpisodeSelect(onEpisodeSelected, video)
        }
        // Only video is a key, so a different detailsEpisode state passed in is not picked up
        // until the video changes.
        val onFocusAction = remember(video) {
            EpisodesListDetailsOpen(video, detailsEpisode)
        }

        // Every row gets the same episodesFocusRequester, and only restoreFocusOnAttach differs
        // between rows.
        EpisodeItem(
            episode = video,
            isCurrentEpisode = isCurrentEpisode,
            isWatched = isWatched,
            blurUnwatchedEpisodes = blurUnwatchedEpisodes,
            focusRequester = episodesFocusRequester,
            restoreFocusOnAttach = isHighlighted,
            seasons = sortedSeasons,
            selectedSeason = uiState.episodesSelectedSeason,
            onSeasonSelected = onSeasonSelected,
            onFirstItemSelected = onSelectedAction,
            onClick = onClickAction,
            onEpisodeFocused = onFocusAction
        )
    }
}
