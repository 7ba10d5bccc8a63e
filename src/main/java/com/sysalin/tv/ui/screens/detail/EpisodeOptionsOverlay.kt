/*
 * Shows one episode's options in a dialog and lets the D-pad move between a season's episodes
 * without closing it. A single index into episodes picks the shown episode. The title, subtitle,
 * overview, both button labels and both callbacks all read the episode at that index, so one step
 * updates them together. Key handling on the two buttons is handed to EpisodeOptionsDpadKeyHandler
 * and EpisodeOptionsSelectKeyHandler, which receive the overview's scroll state and a coroutine
 * scope.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.EpisodeOptionsOverlayStyle
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.localizeEpisodeTitle

/**
 * An episode's options (long press or MENU on its row): its release date and, in the full style,
 * its overview, with Play and the watched toggle. Left/Right step through the season's episodes;
 * Down/Up scroll the overview.
 */
@Composable
internal fun EpisodeOptionsOverlay(
    episodes: List<Video>,
    initial: Video,
    style: EpisodeOptionsOverlayStyle,
    isWatched: (Video) -> Boolean,
    onPlay: (Video) -> Unit,
    onToggleWatched: (Video) -> Unit,
    onDismiss: () -> Unit,
) {
    // The index is keyed on initial.id, so passing a different initial episode resets it. If
    // initial is missing from a non-empty list, indexOfFirst gives -1, which is coerced to 0, and
    // the first listed episode is shown instead.
    var index by remember(initial.id) { mutableIntStateOf(episodes.indexOfFirst { it.id == initial.id }.coerceAtLeast(0)) }
    // initial is used only when the index falls outside the list, such as when episodes is empty.
    val episode = episodes.getOrNull(index) ?: initial
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    val playFocusRequester = remember { FocusRequester() }
    // Steps are clamped to the list. With 4 episodes at index 3, a +1 step stays on 3, and a -1
    // step from 0 stays on 0.
    val onNavigateEpisode: (Int) -> Unit = { step -> index = (index + step).coerceIn(0, episodes.lastIndex) }
    SysalinDialog(
        onDismiss = onDismiss,
        title = "${selectedEpisodeLabel(episode)}  ${localizeEpisodeTitle(episode.title, LocalContext.current)}",
        subtitle = episode.released?.let(::formatReleaseDate)?.ifEmpty { null },
        width = 560.dp,
    ) {
        // The effect is keyed on Unit, so focus goes to Play once when the dialog opens and not
        // again after each step.
        LaunchedEffect(Unit) { playFocusRequester.requestFocusAfterFrames() }
        if (style == EpisodeOptionsOverlayStyle.FULL) {
            // The overview shows only in the FULL style and when it is not blank. It is capped at
            // 160 dp and scrolls through scrollState, the same state the key handlers receive.
            episode.overview?.takeIf { it.isNotBlank() }?.let { overview ->
                Text(
                    text = overview,
                    color = SysalinTheme.colors.textSecondary,
                    modifier = Modifier.heightIn(max = 160.dp).verticalScroll(scrollState),
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)) {
            Button(
                onClick = { onPlay(episode) },
                modifier = Modifier
                    .focusRequester(playFocusRequester)
                    .onPreviewKeyEvent(EpisodeOptionsDpadKeyHandler(isRtl, onNavigateEpisode, true, scrollState, scope))
                    .testTag(DetailTestTags.EPISODE_OPTIONS_PLAY),
            ) {
                Text(text = selectedEpisodeLabel(episode))
            }
            // Preview key handlers run from the outermost modifier inward, so the select handler
            // sees each key before the D-pad handler. Of the two D-pad handlers, only Play's is
            // given onNavigateEpisode.
            Button(
                onClick = { onToggleWatched(episode) },
                modifier = Modifier
                    .onPreviewKeyEvent(EpisodeOptionsSelectKeyHandler(onNavigateEpisode, isRtl, false))
                    .onPreviewKeyEvent(EpisodeOptionsDpadKeyHandler(isRtl, null, false, scrollState, scope))
                    .testTag(DetailTestTags.EPISODE_OPTIONS_WATCHED),
            ) {
                // The label is read for the episode now shown, so it updates as the user steps
                // between episodes.
                Text(text = stringResource(if (isWatched(episode)) R.string.episodes_cd_watched else R.string.hero_mark_watched))
            }
        }
    }
}
