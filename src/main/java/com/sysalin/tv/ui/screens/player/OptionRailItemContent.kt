/*
 * Renders one subtitle option card of a lazy rail by index, looking up its focus requester by the
 * option id and passing left and right moves through unchanged. Focus, click and long-press are
 * each wrapped in an action object remembered on the item and the callbacks it uses, so
 * recomposition reuses them until one of those inputs changes.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.domain.model.Subtitle

internal class OptionRailItemContent(
    private val items: List<SubtitleOptionRailItem>,
    private val itemFocusRequesters: Map<String, FocusRequester>,
    private val onMoveLeft: () -> Unit,
    private val onMoveRight: () -> Unit,
    private val onOptionFocused: (String) -> Unit,
    private val onInternalTrackSelected: (String, Int) -> Unit,
    private val onAddonSubtitleSelected: (String, Subtitle) -> Unit,
    private val onOptionLongPressed: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        SubtitleOptionCard(
            item = item,
            focusRequester = itemFocusRequesters[item.id],
            onMoveLeft = onMoveLeft,
            onMoveRight = onMoveRight,
            onFocused = remember(onOptionFocused, item) {
                OptionRailFocusAction(
                    onOptionFocused = onOptionFocused,
                    option = item
                )
            },
            onClick = remember(item, onInternalTrackSelected, onAddonSubtitleSelected) {
                // The action picks the internal or addon path only when invoked, so one remembered
                // instance serves both kinds of option.
                OptionRailSelectAction(
                    option = item,
                    onInternalTrackSelected = onInternalTrackSelected,
                    onAddonSubtitleSelected = onAddonSubtitleSelected
                )
            },
            onLongPress = remember(onOptionLongPressed, item) {
                OptionRailLongPressAction(
                    onOptionLongPressed = onOptionLongPressed,
                    option = item
                )
            }
        )
    }
}
