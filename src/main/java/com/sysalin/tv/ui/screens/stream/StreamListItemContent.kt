/*
 * Renders one row of a lazy stream list: an optional KinoHub versions header, a provider header,
 * then a focusable StreamCard. The class is built once with the list data, callbacks and shared
 * focus state, then invoked for each index from a LazyItemScope. Every lookup (items, khHeaders,
 * streamKeys) is keyed by that same index. Focus is coordinated through the two MutableState
 * fields and the requester map, which keeps requesters alive across recompositions.
 */
package com.sysalin.tv.ui.screens.stream

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.core.party.PartySource
import com.sysalin.tv.core.party.matches
import com.sysalin.tv.core.streams.StreamBadgePlacement
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.kinohub.KinoHubPick
import com.sysalin.tv.kinohub.KinoHubVersionsHeader
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * items and streamKeys are read with the same index, and streamKeys[index] is read without a
 * bounds check, so streamKeys needs at least as many entries as items.
 */
internal class StreamListItemContent(
    private val items: List<Stream>,
    private val khHeaders: Map<Int, KinoHubPick.Header>,
    private val streams: List<Stream>,
    private val partySource: PartySource?,
    private val khRecommended: Stream?,
    private val hasBadgeRules: Boolean,
    private val partySourceLabel: String?,
    private val shouldRestoreFocusedStream: Boolean,
    private val focusedStreamIndex: Int,
    private val restoreFocusRequester: FocusRequester,
    private val streamFocusRequesters: MutableMap<Any, FocusRequester>,
    private val streamKeys: List<Any>,
    private val sharedStream: SharedStream?,
    private val selectedAddonFilter: String?,
    private val orderedAddonNames: List<String>,
    private val onRequestChipFocus: (String?) -> Unit,
    private val showFileSizeBadges: Boolean,
    private val showAddonLogo: Boolean,
    private val badgePlacement: StreamBadgePlacement,
    private val onStreamSelected: (Stream) -> Unit,
    private val onFocusedStreamKeyChanged: (Any?) -> Unit,
    private val firstCardHasFocus: MutableState<Boolean>,
    private val focusedStreamKey: MutableState<Any?>,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in items, or this throws.
        val stream = items[index]
        Column(
            modifier = Modifier.padding(vertical = SysalinTheme.spacing.xs),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // khHeaders is sparse: only indices that carry an entry get a versions header, and the
            // header is told whether it sits on the top row.
            val kinoHubHeader = khHeaders[index]
            if (kinoHubHeader != null) {
                KinoHubVersionsHeader(
                    header = kinoHubHeader,
                    first = index == 0,
                )
            }

            // The previous item is also passed; getOrNull makes it null for the first row.
            StreamProviderHeader(
                label = streamProviderHeader(stream, items.getOrNull(index - 1)),
            )

            val isPartyMatch = partySource?.matches(stream) == true
            // Identity comparison, so only that exact instance is marked as recommended, not a
            // different Stream that compares equal.
            val isKhRecommended = khRecommended != null && stream === khRecommended
            // A card is dimmed only when badge rules exist and this stream ended up with no
            // badges.
            val noBadges = hasBadgeRules && stream.badges.isEmpty()

            // Restore focus to the previously focused card, clamped to the current list bounds.
            val focusRequester = if (shouldRestoreFocusedStream && index == focusedStreamIndex.coerceIn(0, items.lastIndex.coerceAtLeast(0))) {
                // coerceAtLeast(0) keeps the range at 0..0 when items is empty, because coerceIn
                // throws when the minimum exceeds the maximum.
                restoreFocusRequester
            } else {
                // getOrPut creates one requester per key and reuses it on later compositions, so a
                // card's requester stays stable while its key is unchanged.
                streamFocusRequesters.getOrPut(streamKeys[index]) { FocusRequester() }
            }

            // Only the top card, and only when no sharedStream is shown, moves focus up to the
            // addon chips.
            val onMoveUp: (() -> Unit)? = if (index == 0 && sharedStream == null) {
                remember(selectedAddonFilter, orderedAddonNames, onRequestChipFocus) {
                    {
                        // A filter missing from orderedAddonNames becomes null. For example, if
                        // the selected filter is "A" and the names are ["B"], the callback gets
                        // null.
                        onRequestChipFocus(selectedAddonFilter?.takeIf { it in orderedAddonNames })
                    }
                }
            } else {
                null
            }

            StreamCard(
                stream = stream,
                onClick = { onStreamSelected(stream) },
                isKinoHubRecommended = isKhRecommended,
                showFileSizeBadges = showFileSizeBadges,
                showAddonLogo = showAddonLogo,
                badgePlacement = badgePlacement,
                dimForBadgeFilter = noBadges,
                focusRequester = focusRequester,
                onFocused = { hasFocus ->
                    if (hasFocus) {
                        // Gaining focus reports this card's key and records whether it is the top
                        // row.
                        onFocusedStreamKeyChanged(streamKeys.getOrNull(index))
                        firstCardHasFocus.value = index == 0
                    } else if (focusedStreamKey.value == streamKeys.getOrNull(index)) {
                        // The flag is cleared only if the recorded key still belongs to this card,
                        // so a late blur does not overwrite state already set by a newer card.
                        firstCardHasFocus.value = false
                    }
                },
                onMoveUp = onMoveUp,
                partySourceLabel = if (isPartyMatch) partySourceLabel else null,
            )
        }
    }
}
