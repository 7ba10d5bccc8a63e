/*
 * Renders one card of the stream-sources list by index. It picks the card's focus requester, wires
 * its click, focus and up-key callbacks, and passes uiState's badge and logo flags to StreamItem.
 * One instance holds the list-wide state, and invoke runs once per item. The focus callbacks
 * record the focused stream's key and whether the first card holds focus in shared MutableStates.
 * Only the first card gets an up handler, which cancels any pending focus job and launches a new
 * one.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.core.streams.StreamBadgePlacement
import com.sysalin.tv.domain.model.Stream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StreamSourcesItemContent(
    private val items: List<Stream>,
    private val streamsFocusRequester: FocusRequester,
    private val streamFocusRequesters: Map<String, FocusRequester>,
    private val streamKeys: List<String>,
    private val currentStreamIndex: Int,
    private val uiState: PlayerUiState,
    private val onStreamSelected: (Stream) -> Unit,
    private val firstCardHasFocusState: MutableState<Boolean>,
    private val chipFocusRequesters: List<FocusRequester>,
    private val orderedAddonNames: List<String>,
    private val scope: CoroutineScope,
    private val chipListState: LazyListState,
    private val focusedStreamKeyState: MutableState<String?>,
    private val userMovedFromFirstResultState: MutableState<Boolean>,
    private val focusJobState: MutableState<Job?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val stream = items[index]
        // The first card uses the shared requester so the list can be focused as a whole
        val streamFocusRequester = if (index == 0) {
            streamsFocusRequester
        } else {
            // getValue throws if the key is missing, so every key from index 1 on must be in
            // streamFocusRequesters, and streamKeys must line up with items.
            streamFocusRequesters.getValue(streamKeys[index])
        }
        val isCurrentStream = index == currentStreamIndex
        val showFileSizeBadges = uiState.showFileSizeBadges
        val showAddonLogo = uiState.showAddonLogo
        val streamBadgePlacement: StreamBadgePlacement = uiState.streamBadgePlacement
        val onStreamClick: () -> Unit = remember(onStreamSelected, stream) {
            { onStreamSelected(stream) }
        }
        val onStreamFocus: (Boolean) -> Unit = remember(streamKeys, index, firstCardHasFocusState) {
            { isFocused ->
                if (isFocused) {
                    // getOrNull leaves the stored key unchanged if index is past the end of
                    // streamKeys.
                    val streamKey = streamKeys.getOrNull(index)
                    if (streamKey != null) {
                        focusedStreamKeyState.value = streamKey
                    }
                }
                // This is true only while card 0 holds focus. Card 0 gaining focus sets true, card
                // 0 losing focus sets false, and card 3 gaining focus also writes false.
                firstCardHasFocusState.value = index == 0 && isFocused
            }
        }
        // Moving up from the first result jumps to the addon chip row
        val onUpFromFirst: (() -> Unit)? = if (index == 0 && chipFocusRequesters.isNotEmpty()) {
            // Cards other than the first, or an empty chip row, get null, so no override is
            // passed.
            remember(uiState, orderedAddonNames, chipFocusRequesters, scope, chipListState) {
                {
                    val animAddon = uiState.lastActiveAddonName
                    // This takes the first addon name starting with the last active addon. For
                    // example, "Foo" against ["Bar", "Foo Plus"] gives 1. A null name gives -1
                    // through the elvis operator, and no match gives -1 from indexOfFirst.
                    val matchedChip = animAddon?.let { chipName ->
                        orderedAddonNames.indexOfFirst { it.startsWith(chipName) }
                    } ?: -1
                    // Both -1 cases fall back to the first chip.
                    val targetChip = if (matchedChip >= 0) matchedChip else 0
                    userMovedFromFirstResultState.value = true
                    // Cancelling first stops an earlier scroll-and-focus job from finishing after
                    // this one and moving focus somewhere else.
                    focusJobState.value?.cancel()
                    focusJobState.value = scope.launch {
                        // The scroll runs before the focus request so the target chip is brought
                        // into the list first. runCatching drops any exception from requestFocus,
                        // including an index past the end of chipFocusRequesters.
                        chipListState.scrollToItem(targetChip)
                        runCatching { chipFocusRequesters[targetChip].requestFocus() }
                    }
                }
            }
        } else {
            null
        }

        StreamItem(
            stream = stream,
            focusRequester = streamFocusRequester,
            isCurrentStream = isCurrentStream,
            showFileSizeBadges = showFileSizeBadges,
            showAddonLogo = showAddonLogo,
            streamBadgePlacement = streamBadgePlacement,
            onClick = onStreamClick,
            onFocused = onStreamFocus,
            onUpOverride = onUpFromFirst
        )
    }
}
