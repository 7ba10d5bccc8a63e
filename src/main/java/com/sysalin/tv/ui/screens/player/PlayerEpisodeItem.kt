/*
 * Draws one episode row: a one-line heading of episode number, title and a watched tick, with an
 * optional two-line synopsis under it. The row tracks its own focus to pick its colors and reports
 * each focus gain to the caller. It can take the focus back when it appears, and it lets the
 * caller consume Up to leave the list.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sysalin.tv.domain.model.Video

/**
 * One episode row of the player's episodes panel. Up on the row that asks for it
 * ([onFirstItemSelected] returns true when it took focus to the season tabs) leaves the list;
 * unwatched episodes may have their synopsis blurred.
 */
@Composable
fun EpisodeItem(
    episode: Video,
    isCurrentEpisode: Boolean,
    isWatched: Boolean,
    blurUnwatchedEpisodes: Boolean,
    focusRequester: FocusRequester,
    restoreFocusOnAttach: Boolean,
    seasons: List<Int>,
    selectedSeason: Int?,
    onSeasonSelected: (Int) -> Unit,
    onFirstItemSelected: () -> Boolean,
    onClick: () -> Unit,
    onEpisodeFocused: () -> Unit,
) {
    // Mirrors the row's focus state and drives the background, title color and synopsis color.
    var focused by remember { mutableStateOf(false) }
    // Keyed on the flag, so the request runs again each time it turns true, not on every
    // recomposition.
    LaunchedEffect(restoreFocusOnAttach) {
        // requestFocus throws when the requester is not yet attached to a node, and that failure
        // is swallowed here.
        if (restoreFocusOnAttach) runCatching { focusRequester.requestFocus() }
    }
    // The requester is bound only while restoreFocusOnAttach holds. Up is consumed only on
    // key-down and only when onFirstItemSelected returns true; otherwise the event goes on to
    // normal focus movement.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (restoreFocusOnAttach) Modifier.focusRequester(focusRequester) else Modifier)
            .onPreviewKeyEvent { event ->
                event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp && onFirstItemSelected()
            }
            .onFocusChanged {
                // Set on every focus change, so losing focus restores the unfocused colors.
                focused = it.isFocused
                // Fires on each focus gain, including a gain caused by the restore request above.
                if (it.isFocused) onEpisodeFocused()
            }
            .clickable(onClick = onClick)
            .clip(RoundedCornerShape(8.dp))
            .background(
                when {
                    // Focus wins over the current-episode highlight, so a focused current row is
                    // solid white.
                    focused -> Color.White
                    // Alpha 0x40 (64/255, about 25%) marks the current episode, and 0x1A (26/255,
                    // about 10%) marks the others.
                    isCurrentEpisode -> Color(0x40FFFFFF)
                    else -> Color(0x1AFFFFFF)
                }
            )
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        // Black text keeps the label readable on the white focused background.
        val textColor = if (focused) Color.Black else Color.White
        // Season 2, episode 5 gives "S2E5". A missing season or episode is dropped, and with both
        // missing the result is an empty string.
        val number = listOfNotNull(episode.season?.let { "S$it" }, episode.episode?.let { "E$it" }).joinToString("")
        // Blank parts are filtered out so no separator is left dangling. For example, "S2E5 ·
        // Pilot  ✓", or just "Pilot" when there is no number.
        Text(
            text = listOf(number, episode.title).filter(String::isNotBlank).joinToString(" · ") + if (isWatched) "  ✓" else "",
            color = textColor,
            fontSize = 15.sp,
            maxLines = 1,
        )
        // A null or blank synopsis adds no line. The blur applies only when the setting is on and
        // the episode is unwatched.
        episode.overview?.takeIf { it.isNotBlank() }?.let { overview ->
            Text(
                text = overview,
                color = if (focused) Color.DarkGray else Color.LightGray,
                fontSize = 12.sp,
                maxLines = 2,
                modifier = if (blurUnwatchedEpisodes && !isWatched) Modifier.blur(6.dp) else Modifier,
            )
        }
    }
}
