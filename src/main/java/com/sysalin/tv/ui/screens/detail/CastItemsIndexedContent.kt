/*
 * Renders one entry of the leading cast list at a given index inside a lazy row, as the item
 * content for that list. It first works out the item's end spacing, its restore status and a text
 * focus id. It then picks a FocusRequester: either the shared first-item requester or one cached
 * in the shared itemFocusRequesters map. It builds remembered focus and click callbacks and passes
 * them to CastMemberItem. Its two pieces of shared mutable state, the requester map and
 * restorePending, are handed on to the callbacks and not read here.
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
import com.sysalin.tv.ui.theme.SysalinTheme

// Item content for the leading cast entries of the cast row.
class CastItemsIndexedContent(
    private val items: List<MetaCastMember>,
    private val leadingCast: List<MetaCastMember>,
    private val cast: List<MetaCastMember>,
    private val standardGap: Dp,
    private val restorePersonId: Int?,
    private val firstItemFocusRequester: FocusRequester,
    private val restoreItemModifier: Modifier,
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
    /**
     * Called once per row index, and index must be valid for items. Only the end padding depends
     * on leadingCast and cast.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val member = items[index]
        // The last leading entry drops its end gap only when a cast section follows it. Otherwise
        // it keeps standardGap like every other item.
        val isLastLeadingItem = member == leadingCast.last() && cast.isNotEmpty()
        val itemSpacing = if (isLastLeadingItem) SysalinTheme.spacing.none else standardGap
        val isRestoreTarget = member.tmdbId == restorePersonId
        // Falls back to the name when there is no tmdbId.
        val personKey = member.tmdbId ?: member.name
        // For example, tmdbId 42 with no character gives "leading:42:". Including the character
        // keeps one person listed in two roles on separate ids.
        val focusId = "leading:" + personKey + ":" + (member.character.orEmpty())
        // Index 0 always uses the externally owned firstItemFocusRequester. Other items reuse the
        // requester stored in the shared map under their focusId, so the same item gets the same
        // requester back after recomposition.
        val focusRequester: FocusRequester =
            if (index == 0) {
                firstItemFocusRequester
            } else {
                remember(focusId) {
                    itemFocusRequesters.getOrPut(focusId) { FocusRequester() }
                }
            }
        Box(
            modifier = restoreItemModifier.padding(end = itemSpacing),
            contentAlignment = Alignment.TopStart,
        ) {
            // Keyed on the restore inputs, so a new token or target rebuilds the callback with
            // current values.
            val onFocused =
                remember(
                    onLastFocusedPersonKeyChange,
                    focusId,
                    onCastMemberFocused,
                    member,
                    isRestoreTarget,
                    restoreFocusToken,
                ) {
                    CastMemberFocusCallback(
                        onLastFocusedPersonKeyChange,
                        focusId,
                        onCastMemberFocused,
                        member,
                        isRestoreTarget,
                        restoreFocusToken,
                        restorePending,
                    )
                }
            val onClick =
                remember(onCastMemberClick, member) {
                    CastMemberClickCallback(onCastMemberClick, member)
                }
            CastMemberItem(
                member = member,
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .then(itemFocusPropertiesModifier),
                width = itemWidth,
                imageSize = cardSize,
                onFocused = onFocused,
                onClick = onClick,
            )
        }
    }
}
