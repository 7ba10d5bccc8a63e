/*
 * Turns the player's playback state into matched stream badges and draws them as one clipped row.
 * rememberPlayerBadges fetches media info and the stream filename from the view model in an effect
 * and keeps them in remembered state. It then matches them, together with the selected audio
 * language and the stream name, against the badge filters. PlayerBadges measures the chips and
 * places only the leading ones that fit.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.sysalin.tv.core.streams.StreamBadgeMatcher
import com.sysalin.tv.domain.model.StreamBadge
import com.sysalin.tv.ui.components.StreamImportedBadgeChip
import com.sysalin.tv.ui.util.languageCodeToName

@Composable
internal fun rememberPlayerBadges(
    viewModel: PlayerViewModel,
    uiState: PlayerUiState,
): List<StreamBadge> {
    val badgeFilters = uiState.playerBadgeFilters
    // Keeps the last fetched media info across recompositions; it holds defaults until the first
    // fetch.
    val mediaInfoState = remember {
        mutableStateOf(PlayerMediaInfo())
    }
    val streamFilenameState = remember {
        mutableStateOf<String?>(null)
    }
    val selectedAudioTrack = uiState.audioTracks.firstOrNull { it.isSelected }

    LaunchedEffect(
        badgeFilters,
        uiState.showControls,
        uiState.isBuffering,
        uiState.currentStreamUrl,
        uiState.internalPlayerEngine,
        selectedAudioTrack?.index,
    ) {
        // When the fetch is skipped, the previously fetched media info and filename stay in state.
        if (badgeFilters.isEmpty() || !uiState.showControls || uiState.isBuffering) return@LaunchedEffect
        mediaInfoState.value = viewModel.playerMediaInfo()
        streamFilenameState.value = viewModel.playerStreamFilename()
    }

    if (badgeFilters.isEmpty()) return emptyList()

    val language = selectedAudioTrack?.language
    val rawText = playbackMatchText(
        mediaInfoState.value,
        listOfNotNull(language, language?.let { languageCodeToName(it) }),
    )
    // The filename comes before the stream name, and blank or missing values are dropped, so this
    // list may be empty.
    val context = listOfNotNull(streamFilenameState.value?.trim()?.takeIf { it.isNotBlank() }, uiState.currentStreamName?.trim()?.takeIf { it.isNotBlank() })
    val text = refinePlaybackText(rawText, context).ifBlank { null }

    // Matching reruns only when the text, context or filters change, and badges without an image
    // URL are dropped.
    return remember(text, context, badgeFilters) {
        StreamBadgeMatcher.matchedPlayerBadges(
            playbackCandidate = text,
            metaCandidates = context,
            filters = badgeFilters,
        ).filter { it.imageURL.isNotBlank() }
    }
}

@Composable
internal fun PlayerBadges(
    badges: List<StreamBadge>,
    modifier: Modifier = Modifier,
) {
    Layout(
        modifier = modifier,
        content = {
            badges.forEach { badge ->
                StreamImportedBadgeChip(
                    badge = badge,
                )
            }
        },
    ) { measurables, constraints ->
        val spacing = 4.dp.roundToPx()
        val maxWidth = constraints.maxWidth
        val placeables = measurables.map { measurable ->
            measurable.measure(
                Constraints(
                    maxWidth = maxWidth,
                ),
            )
        }

        // Lay badges out in a single row and drop everything from the first one that no longer fits.
        var consumedWidth = 0
        var visibleCount = 0
        for ((index, placeable) in placeables.withIndex()) {
            // Spacing is added only between badges. With maxWidth 100 and widths 40, 40 and 30,
            // the running sums are 40 and 84, then 118 breaks the loop, leaving two badges in a
            // row 84 wide.
            val nextWidth = if (index > 0) {
                consumedWidth + spacing + placeable.width
            } else {
                placeable.width
            }
            if (nextWidth > maxWidth) break
            visibleCount++
            consumedWidth = nextWidth
        }

        val visible = placeables.take(visibleCount)
        val height = visible.maxOfOrNull { it.height } ?: 0
        layout(width = consumedWidth, height = height) {
            var x = 0
            visible.forEach { placeable ->
                val y = (height - placeable.height) / 2
                placeable.placeRelative(x, y)
                x += placeable.width + spacing
            }
        }
    }
}
