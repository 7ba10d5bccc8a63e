package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sysalin.tv.domain.model.MetaCastMember
import com.sysalin.tv.kinohub.KinoHubAudioLabel
import com.sysalin.tv.kinohub.KinoHubStreamLabels
import java.util.Locale

/** Height of one row of the sync-line cue picker. */
val CUE_ROW_HEIGHT: Dp = 56.dp

/** One subtitle cue as the sync tools see it: its timing and its text. */
data class SubtitleSyncCue(
    val startTimeMs: Long,
    val endTimeMs: Long,
    val text: String = "",
)

private fun Modifier.panelRow(
    focused: Boolean,
    selected: Boolean,
): Modifier = this
    .fillMaxWidth()
    .background(if (focused) Color.White else if (selected) Color(0x40FFFFFF) else Color(0x1AFFFFFF))
    .border(1.dp, if (selected) Color.White else Color.Transparent)
    .padding(horizontal = 16.dp, vertical = 10.dp)

/** One audio track row; selected tracks are outlined. */
@Composable
fun AudioTrackCard(
    track: TrackInfo,
    selected: Boolean,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    rightFocusRequester: FocusRequester,
    initialFocusRequester: FocusRequester?,
) {
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .then(if (initialFocusRequester != null) Modifier.focusRequester(initialFocusRequester) else Modifier)
            .focusProperties { right = rightFocusRequester }
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .clickable(onClick = onClick)
            .panelRow(focused, selected),
    ) {
        val ui = KinoHubStreamLabels.uiLanguage()
        val label = KinoHubAudioLabel.of(track.name, track.language, track.codec, track.channelCount, track.sampleRate, { code ->
            code?.let { Locale.forLanguageTag(it).getDisplayLanguage(Locale.forLanguageTag(ui)).takeIf(String::isNotBlank) ?: it }
        }, ui)
        Text(label.title, color = if (focused) Color.Black else Color.White, fontSize = 16.sp)
        val detail = listOfNotNull(label.kind, label.tech).joinToString(" · ")
        if (detail.isNotEmpty()) Text(detail, color = if (focused) Color.DarkGray else Color.LightGray, fontSize = 12.sp)
    }
}

/** A cast member on the pause screen. */
@Composable
fun CastChip(member: MetaCastMember, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .panelRow(focused, false),
    ) {
        Text(member.name, color = if (focused) Color.Black else Color.White, fontSize = 14.sp)
        member.character?.let { Text(it, color = Color.Gray, fontSize = 12.sp) }
    }
}

/** One cue of the sync-line picker: its start time and text. */
@Composable
fun CueRow(
    cue: SubtitleSyncCue,
    height: Dp,
    focusRequester: FocusRequester?,
    onSelected: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val seconds = cue.startTimeMs / 1000
    Column(
        modifier = Modifier
            .height(height)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onSelected)
            .panelRow(focused, false),
    ) {
        Text(
            text = String.format(Locale.ROOT, "%d:%02d  %s", seconds / 60, seconds % 60, cue.text.replace('\n', ' ')),
            color = if (focused) Color.Black else Color.White,
            fontSize = 14.sp,
            maxLines = 2,
        )
    }
}
