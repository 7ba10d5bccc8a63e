/*
 * Renders one cast member inside a lazy row of cast cards, picking the focus requester, focus
 * callback and click callback for that item before drawing a CastMemberItem inside a padded Box.
 * The constructor holds settings shared by every item, and invoke is called once per item index.
 * The itemFocusRequesters map is shared mutable state: it keeps one requester per person key so
 * focus targets persist across recompositions. restorePending is handed to each focus callback.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp
import com.sysalin.tv.domain.model.MetaCastMember

internal class CastListItemContent(
    private val items: List<MetaCastMember>,
    private val restorePersonId: Int?,
    private val leadingCast: List<MetaCastMember>,
    private val firstItemFocusRequester: FocusRequester,
    private val restoreItemModifier: Modifier,
    private val standardGap: Dp,
    private val itemFocusRequesters: MutableMap<String, FocusRequester>,
    private val itemFocusPropertiesModifier: Modifier,
    private val itemWidth: Dp,
    private val cardSize: Dp,
    private val onLastFocusedPersonKeyChange: (String?) -> Unit,
    private val onCastMemberFocused: (MetaCastMember) -> Unit,
    private val restoreFocusToken: Int,
    private val onCastMemberClick: (MetaCastMember) -> Unit,
    private val restorePending: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val member = items[index]
        val isRestoreTarget = member.tmdbId == restorePersonId
        // The very first item shares the section's entry focus requester only when no leading cast precedes it.
        val isFirstCastItem = index == 0 && leadingCast.isEmpty()
        // For tmdbId 287 and character "Tyler" this gives "cast:287:Tyler"; with a null tmdbId the
        // name is used instead, and a null character leaves an empty suffix, e.g. "cast:Ann:".
        // Members with equal id and character get the same key and therefore share one requester.
        val personKey = "cast:${member.tmdbId ?: member.name}:${member.character.orEmpty()}"
        val itemFocusRequester =
            if (isFirstCastItem) {
                firstItemFocusRequester
            } else {
                // getOrPut returns an existing requester from the shared map when the key was seen
                // before, so a person keeps the same requester.
                remember(personKey) { itemFocusRequesters.getOrPut(personKey) { FocusRequester() } }
            }
        // The callback is rebuilt whenever any key changes, including restoreFocusToken;
        // restorePending is passed in but is not a key.
        val onFocus = remember(onLastFocusedPersonKeyChange, personKey, onCastMemberFocused, member, isRestoreTarget, restoreFocusToken) {
            CastMemberFocusCallback(
                onLastFocusedPersonKeyChange,
                personKey,
                onCastMemberFocused,
                member,
                isRestoreTarget,
                restoreFocusToken,
                restorePending,
            )
        }
        // Remembering it keeps the same callback object across recompositions while the handler
        // and member stay unchanged.
        val onClick = remember(onCastMemberClick, member) { CastMemberClickCallback(onCastMemberClick, member) }
        Box(
            modifier = restoreItemModifier.padding(end = standardGap),
            contentAlignment = Alignment.TopStart,
        ) {
            // The requester and focus properties go on the card itself, while the restore modifier
            // and trailing gap sit on the wrapper.
            CastMemberItem(
                member = member,
                modifier = Modifier.focusRequester(itemFocusRequester).then(itemFocusPropertiesModifier),
                width = itemWidth,
                imageSize = cardSize,
                onFocused = onFocus,
                onClick = onClick,
            )
        }
    }
}
