/*
 * Renders one entry of a lazy list of SubtitleFont objects as a row, with a selectable option
 * filling the width beside a delete card. The caller supplies items, selection, callback, focus
 * settings and the view model once, and invoke runs per index. Selecting hands the font's id to
 * onSelect, while the delete card calls the view model's remove with the font and the selection id
 * current at composition. Both click actions are remembered so they stay stable between
 * recompositions.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource

import com.sysalin.tv.R
import com.sysalin.tv.core.player.SubtitleFont
import com.sysalin.tv.ui.theme.SysalinTheme

class SubtitleFontRowItem {
    val items: List<Any?>
    val selectedFontId: String
    val onSelect: (String) -> Unit
    val fontIds: List<String>
    val focusedIndex: Int
    val focusRequester: FocusRequester
    val viewModel: SubtitleFontsViewModel

    constructor(
        items: List<Any?>,
        selectedFontId: String,
        onSelect: (String) -> Unit,
        fontIds: List<String>,
        focusedIndex: Int,
        focusRequester: FocusRequester,
        viewModel: SubtitleFontsViewModel,
    ) {
        this.items = items
        this.selectedFontId = selectedFontId
        this.onSelect = onSelect
        this.fontIds = fontIds
        this.focusedIndex = focusedIndex
        this.focusRequester = focusRequester
        this.viewModel = viewModel
    }

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Entries must be SubtitleFont; anything else fails this cast with ClassCastException.
        val font = items[index] as SubtitleFont

        Row(
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val isSelected = font.id == selectedFontId
            // Keyed on the font object, so a different font at this index gets a new action; the
            // id is read from it at click time.
            val onClick = remember(onSelect, font) { SubtitleFontItemSelectAction(onSelect, font) }

            // weight(1f) lets the option take all width the delete card leaves; the focus
            // requester is chained on only when the font's first position in fontIds equals
            // focusedIndex, otherwise the empty Modifier adds nothing.
            SubtitleFontOption(
                fontId = font.id,
                label = font.name,
                selected = isSelected,
                onClick = onClick,
                modifier = Modifier
                    .weight(1f)
                    .then(
                        if (fontIds.indexOf(font.id) == focusedIndex) {
                            Modifier.focusRequester(focusRequester)
                        } else {
                            Modifier
                        },
                    ),
            )

            val deleteIcon = Icons.Outlined.Delete
            // The format string receives the font name as its argument to build the delete card's
            // label.
            val removeLabel = stringResource(R.string.sub_font_remove, font.name)
            // selectedFontId is a key because the action captures it; without it, a later
            // selection change would leave remove receiving the old id.
            val onRemove = remember(viewModel, font, selectedFontId) {
                SubtitleFontRemoveAction(viewModel, font, selectedFontId)
            }

            SubtitleFontActionCard(
                icon = deleteIcon,
                label = removeLabel,
                onClick = onRemove,
            )
        }
    }
}
