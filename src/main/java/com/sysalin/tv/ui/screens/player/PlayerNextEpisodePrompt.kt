package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sysalin.tv.R

/**
 * The end-of-episode prompt over the player: auto-play's countdown to the next episode (Play now,
 * Cancel), "Still watching?" (the next episode, or Back out of the player), or, after the end
 * without auto-play, the next episode to start. Nothing without a next episode.
 */
@Composable
internal fun PlayerNextEpisodePrompt(
    uiState: PlayerUiState,
    focusRequester: FocusRequester,
    onPlayNext: () -> Unit,
    onDismiss: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val next = uiState.nextEpisode ?: return
    val mode = uiState.postPlayMode
    if (mode == null && !uiState.isPlaybackEnded) return
    val heading = when (mode) {
        is PostPlayMode.StillWatching -> stringResource(R.string.playback_still_watching)
        is PostPlayMode.AutoPlay -> "${stringResource(R.string.playback_section_next_episode)} · ${mode.countdownSec} s"
        null -> stringResource(R.string.playback_section_next_episode)
    }
    Column(
        modifier = modifier.background(Color(0xCC000000)).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(heading, color = Color.White, fontSize = 22.sp)
        Text("S${next.season} E${next.episode} · ${next.title}", color = Color(0xFFBBBBBB))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            PromptButton(next.title, onPlayNext, Modifier.focusRequester(focusRequester))
            when (mode) {
                is PostPlayMode.StillWatching -> PromptButton(stringResource(R.string.action_back), onBack)
                is PostPlayMode.AutoPlay -> PromptButton(stringResource(R.string.action_cancel), onDismiss)
                null -> Unit
            }
        }
    }
    // "Still watching?" and the ended episode wait for the remote: the prompt takes the focus.
    LaunchedEffect(mode is PostPlayMode.StillWatching || mode == null) {
        if (mode is PostPlayMode.StillWatching || mode == null) runCatching { focusRequester.requestFocus() }
    }
}

@Composable
private fun PromptButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Text(
        text = label,
        color = Color.White,
        modifier = modifier
            .background(Color(0x33FFFFFF))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}
