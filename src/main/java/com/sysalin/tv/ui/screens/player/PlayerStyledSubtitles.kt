package com.sysalin.tv.ui.screens.player

import android.graphics.Typeface
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sysalin.tv.data.local.SubtitleStyleSettings
import kotlinx.coroutines.delay

/** The bottom overlays that lift the subtitles, by their top edge in the player (px). */
internal object SubtitleLiftOverlay {
    const val CONTROLS = "controls"
    const val PROGRESS_BAR = "progress"
    const val DELAY_CARD = "delay"
    const val SKIP = "skip"
    const val POST_PLAY = "postPlay"
    const val SEEK = "seek"
}

/**
 * The player's text cues, as [SubtitleCueTracker] last saw them, drawn in the user's subtitle style
 * (size as a percent of 24 sp, font, colours, outline, background) and raised from the bottom by
 * the style's vertical offset, and above the bottom overlays shown ([overlayTops], keyed by
 * [SubtitleLiftOverlay]): a line that clears the controls' title only has to clear the progress
 * bar. A drop of the lift waits for the next line (or [SUBTITLE_LIFT_DROP_TIMEOUT_MS]) while playing.
 * [onLiftApplied] hands the lift on (the libass overlay's bottom margin). mpv's line comes as
 * [styledCues]: each block keeps its spans (bold, italic, colour) and stands where its alignment
 * puts it (top, middle or bottom; start, centre or end). Bitmap cues stay with the player's own
 * subtitle view.
 */
@Composable
internal fun PlayerStyledSubtitles(
    tracker: SubtitleCueTracker,
    style: SubtitleStyleSettings,
    modifier: Modifier = Modifier,
    isPlaying: Boolean = false,
    overlayTops: Map<String, Float> = emptyMap(),
    titleRightPx: Float = 0f,
    onLiftApplied: (Float) -> Unit = {},
    styledCues: StyledSubtitleCues = StyledSubtitleCues(),
) {
    val cue by tracker.state.collectAsState()
    val applied = remember { mutableStateOf(SubtitleAppliedConfig(style, isAss = false, liftPx = 0f)) }
    val pendingDropCueVersion = remember { mutableStateOf<Long?>(null) }
    val dropTimedOut = remember { mutableStateOf(false) }
    val density = LocalDensity.current
    val textSizePx = with(density) { (style.size * 24f / 100f).sp.toPx() }
    BoxWithConstraints(modifier.fillMaxSize()) {
        val heightPx = constraints.maxHeight.toFloat()
        fun clearance(overlay: String): Float? = overlayTops[overlay]?.let { (heightPx - it).coerceAtLeast(0f) }
        val metrics = SubtitleTextMetrics(
            textSizePx = textSizePx, bold = false, scaleX = 1f, innerPaddingPx = 0f,
            wrapWidthPx = constraints.maxWidth.toFloat(), centerXPx = constraints.maxWidth / 2f,
        ).forStyledRenderer(Typeface.DEFAULT)
        // The subtitle delay card stands where the controls do.
        val controls = listOfNotNull(clearance(SubtitleLiftOverlay.CONTROLS), clearance(SubtitleLiftOverlay.DELAY_CARD)).maxOrNull()
        val clearsTitle = subtitleClearsTitle(
            widestSubtitleWidth(cue.text.lines(), metrics), metrics.centerXPx, titleRightPx, with(density) { 16.dp.toPx() },
        )
        val target = computeSubtitleLiftPx(
            previewConfiguredPosition = false,
            controlsVisible = controls != null,
            controlsClearancePx = effectiveSubtitleControlsClearancePx(controls ?: 0f, clearance(SubtitleLiftOverlay.PROGRESS_BAR) ?: 0f, clearsTitle),
            fallbackControlsLiftPx = heightPx / 5f,
            skipVisible = SubtitleLiftOverlay.SKIP in overlayTops,
            skipClearancePx = clearance(SubtitleLiftOverlay.SKIP) ?: 0f,
            postPlayVisible = SubtitleLiftOverlay.POST_PLAY in overlayTops,
            postPlayClearancePx = clearance(SubtitleLiftOverlay.POST_PLAY) ?: 0f,
            seekVisible = SubtitleLiftOverlay.SEEK in overlayTops,
            seekClearancePx = clearance(SubtitleLiftOverlay.SEEK) ?: 0f,
        )
        val decision = nextSubtitleLift(
            targetLiftPx = target,
            appliedLiftPx = applied.value.liftPx,
            cueVersion = cue.version,
            cueVisible = cue.visible,
            applyImmediately = shouldApplySubtitleLiftImmediately(isPlaying, false, controls != null),
            pendingDropCueVersion = pendingDropCueVersion.value,
            dropTimedOut = dropTimedOut.value,
        )
        LaunchedEffect(decision, style) {
            applied.value = SubtitleAppliedConfig(style, isAss = false, liftPx = decision.liftPx)
            pendingDropCueVersion.value = decision.pendingDropCueVersion
            dropTimedOut.value = false
            onLiftApplied(decision.liftPx)
            if (decision.pendingDropCueVersion != null) {
                delay(SUBTITLE_LIFT_DROP_TIMEOUT_MS)
                dropTimedOut.value = true
            }
        }
        if (!cue.visible || cue.hasBitmap || cue.text.isBlank()) return@BoxWithConstraints
        val bottomPx = SubtitleBottomPlacement(paddingPx = 0, fraction = style.verticalOffset / 100f).insetPx(constraints.maxHeight) + decision.liftPx
        if (!styledCues.isEmpty) {
            val fontFamily = rememberSubtitleFontFamily(style.fontId)
            styledCues.blocks.groupBy { it.vertical }.forEach { (vertical, blocks) ->
                val (alignment, padding) = when (vertical) {
                    SubtitleVerticalPosition.TOP -> Alignment.TopCenter to Modifier.padding(top = 48.dp)
                    SubtitleVerticalPosition.MIDDLE -> Alignment.Center to Modifier
                    SubtitleVerticalPosition.BOTTOM -> Alignment.BottomCenter to Modifier.padding(bottom = with(density) { bottomPx.toDp() })
                }
                Column(Modifier.align(alignment).then(padding)) {
                    blocks.forEach { block ->
                        StyledSubtitleText(block.text, style, textSizePx, fontFamily, horizontal = block.horizontal)
                    }
                }
            }
            return@BoxWithConstraints
        }
        StyledSubtitleText(
            text = AnnotatedString(cue.text),
            style = style,
            textSizePx = textSizePx,
            fontFamily = rememberSubtitleFontFamily(style.fontId),
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = with(density) { bottomPx.toDp() }),
        )
    }
}
