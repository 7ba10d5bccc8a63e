/*
 * Draws one row of an episode list as a full-width button labelled by EpisodeCommentLabel. The row
 * comes from items at the given index, while episodes only decides which row takes
 * primaryFocusRequester. Clicking passes that episode to onEpisodeSelected, and the selected
 * episode gets the focus background.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.ui.theme.SysalinTheme

@ExperimentalTvMaterial3Api
internal class EpisodeItem(
    private val items: List<Video>,
    private val selectedEpisodeId: String?,
    private val selectedEpisodeFocusRequester: FocusRequester,
    private val episodes: List<Video>,
    private val primaryFocusRequester: FocusRequester,
    private val onEpisodeSelected: (Video) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val episode = items[index]
        // The selected check runs first, so a selected first episode gets only
        // selectedEpisodeFocusRequester and primaryFocusRequester stays unattached; an empty
        // episodes list makes the second check compare against null.
        val modifier = if (episode.id == selectedEpisodeId) {
            Modifier
                .fillMaxWidth()
                .focusRequester(selectedEpisodeFocusRequester)
        } else if (episode.id == episodes.firstOrNull()?.id) {
            Modifier
                .fillMaxWidth()
                .focusRequester(primaryFocusRequester)
        } else {
            Modifier.fillMaxWidth()
        }
        // Keyed on the callback and episode, the handler stays the same across recompositions
        // until either changes.
        val onClick = remember(onEpisodeSelected, episode) {
            { onEpisodeSelected(episode) }
        }
        Button(
            onClick = onClick,
            modifier = modifier,
            colors = ButtonDefaults.colors(
                containerColor = if (episode.id == selectedEpisodeId)
                    SysalinTheme.colors.focusBackground else SysalinTheme.colors.backgroundCard,
                contentColor = SysalinTheme.colors.textPrimary
            ),
            content = {
                with(EpisodeCommentLabel(episode)) { Content() }
            }
        )
    }
}
