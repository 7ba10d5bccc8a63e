package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.sp
import com.sysalin.tv.data.local.SubtitleStyleSettings

/**
 * The player's text cues, as [SubtitleCueTracker] last saw them, drawn in the user's subtitle style
 * (size as a percent of 24 sp, font, colours, outline, background) and raised from the bottom by
 * the style's vertical offset. Bitmap cues stay with the player's own subtitle view.
 */
@Composable
internal fun PlayerStyledSubtitles(tracker: SubtitleCueTracker, style: SubtitleStyleSettings, modifier: Modifier = Modifier) {
    val cue by tracker.state.collectAsState()
    if (!cue.visible || cue.hasBitmap || cue.text.isBlank()) return
    val density = LocalDensity.current
    val textSizePx = with(density) { (style.size * 24f / 100f).sp.toPx() }
    BoxWithConstraints(modifier.fillMaxSize()) {
        val bottomPx = SubtitleBottomPlacement(paddingPx = 0, fraction = style.verticalOffset / 100f).insetPx(constraints.maxHeight)
        StyledSubtitleText(
            text = AnnotatedString(cue.text),
            style = style,
            textSizePx = textSizePx,
            fontFamily = rememberSubtitleFontFamily(style.fontId),
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = with(density) { bottomPx.toDp() }),
        )
    }
}
