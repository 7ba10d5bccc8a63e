/*
 * Builds one audio track card for a list position, passing the track to the focus and selection
 * callbacks.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

/**
 * Renders one audio track row. The selected track, or the first track when nothing is
 * selected, receives the initial focus requester.
 */
internal class AudioTrackItemContent(
    private val items: List<TrackInfo>,
    private val selectedIndex: Int,
    private val onTrackFocused: (TrackInfo) -> Unit,
    private val onTrackSelected: (TrackInfo) -> Unit,
    private val rightFocusRequester: FocusRequester,
    private val tracks: List<TrackInfo>,
    private val initialFocusRequester: FocusRequester
) {

    @Composable
    operator fun invoke(index: Int) {
        // The index is a position in items, but selection is matched against track.index.
        val track = items[index]

        AudioTrackCard(
            track,
            track.index == selectedIndex,
            { onTrackFocused(track) },
            { onTrackSelected(track) },
            rightFocusRequester,
            if (track.index == selectedIndex ||
                (selectedIndex < 0 && track == tracks.firstOrNull())) {
                // When selectedIndex is negative, only the first entry of tracks gets the
                // requester, compared by equality, and tracks may differ from items.
                initialFocusRequester
            } else {
                null
            }
        )
    }
}
