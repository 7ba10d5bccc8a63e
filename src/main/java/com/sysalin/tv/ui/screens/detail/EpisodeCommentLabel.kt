/*
 * Renders one line of text for an episode button: the label from selectedEpisodeLabel, two spaces,
 * then the episode title localized with the current context, cut with an ellipsis when it
 * overflows.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.ui.util.localizeEpisodeTitle

@ExperimentalTvMaterial3Api
internal class EpisodeCommentLabel(
    private val episode: Video
) {
    @Composable
    fun RowScope.Content() {
        val selectedLabel = selectedEpisodeLabel(episode)
        Text(
            text = "$selectedLabel  ${localizeEpisodeTitle(episode.title, LocalContext.current)}",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
