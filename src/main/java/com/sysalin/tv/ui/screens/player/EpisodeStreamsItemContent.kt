/*
 * Renders the stream card at one position of a lazy list and builds its click, focus and left-key
 * handlers from the shared screen state. The card's stream and focus requester are looked up by
 * index, and the display flags are read from the player UI state. Everything is then passed to
 * StreamItem. Only the first card gets a left-key handler, which moves focus to the addon filter
 * chip that matches the current filter.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.domain.model.Stream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Composable
internal fun LazyItemScope.EpisodeStreamsItemContent(
    index: Int,
    items: List<Stream>,
    streamFocusRequesters: Map<String, FocusRequester>,
    streamKeys: List<String>,
    uiState: PlayerUiState,
    onStreamSelected: (Stream) -> Unit,
    firstCardHasFocus: MutableState<Boolean>,
    chipFocusRequesters: List<FocusRequester>,
    orderedAddonNames: List<String>,
    scope: CoroutineScope,
    chipListState: LazyListState,
    focusedStreamKey: MutableState<String?>,
    userMovedFromFirstResult: MutableState<Boolean>,
    focusJob: MutableState<Job?>
) {
    // index must lie inside both items and streamKeys, and getValue throws if
    // streamFocusRequesters has no entry for this position's key.
    val stream = items[index]
    val focusRequester = streamFocusRequesters.getValue(streamKeys[index])
    val showFileSizeBadges = uiState.showFileSizeBadges
    val showAddonLogo = uiState.showAddonLogo
    val streamBadgePlacement = uiState.streamBadgePlacement
    // Keyed on its inputs, so the same action object survives recomposition until the callback or
    // the stream changes.
    val streamSelectAction = remember(onStreamSelected, stream) {
        EpisodeStreamSelectAction(onStreamSelected, stream)
    }
    val streamFocusChanged = remember(streamKeys, index, firstCardHasFocus) {
        EpisodeStreamsViewFocusChanged(streamKeys, index, focusedStreamKey, firstCardHasFocus)
    }
    // Null for every card after the first, and for the first card when there are no chips, so
    // those cards get no left handler.
    val onLeftFromCard = if (index == 0 && chipFocusRequesters.isNotEmpty()) {
        remember(uiState, orderedAddonNames, chipFocusRequesters, scope, chipListState) {
            EpisodeStreamsViewChipFocus(
                uiState = uiState,
                orderedAddonNames = orderedAddonNames,
                chipFocusRequesters = chipFocusRequesters,
                scope = scope,
                userMovedFromFirstResult = userMovedFromFirstResult,
                focusJob = focusJob,
                chipListState = chipListState
            )
        }
    } else {
        null
    }
    StreamItem(
        stream = stream,
        focusRequester = focusRequester,
        showFileSizeBadges = showFileSizeBadges,
        showAddonLogo = showAddonLogo,
        streamBadgePlacement = streamBadgePlacement,
        onClick = streamSelectAction,
        onFocused = streamFocusChanged,
        onLeftFromCard = onLeftFromCard
    )
}
