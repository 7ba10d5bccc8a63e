/*
 * Renders one entry of a lazy list of font id strings as a selectable option. The constructor
 * captures the list data, selection, callback and focus settings once, and invoke is then called
 * per index. Each call reads the fonts State for the label, compares the id against the selected
 * id, and attaches the shared focus requester only where the id's position in fontIds matches
 * focusedIndex.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.sysalin.tv.core.player.SubtitleFont
import com.sysalin.tv.ui.screens.player.subtitleFontLabel

class SubtitleFontOptionItem {
    val items: List<Any?>
    val selectedFontId: String
    val onSelect: (String) -> Unit
    val fontIds: List<String>
    val focusedIndex: Int
    val focusRequester: FocusRequester
    val fontsState: State<List<SubtitleFont>>

    constructor(
        items: List<Any?>,
        selectedFontId: String,
        onSelect: (String) -> Unit,
        fontIds: List<String>,
        focusedIndex: Int,
        focusRequester: FocusRequester,
        fontsState: State<List<SubtitleFont>>,
    ) {
        this.items = items
        this.selectedFontId = selectedFontId
        this.onSelect = onSelect
        this.fontIds = fontIds
        this.focusedIndex = focusedIndex
        this.focusRequester = focusRequester
        this.fontsState = fontsState
    }

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry must be a String id; any other type fails this cast with ClassCastException.
        val fontId = items[index] as String
        // Reading fontsState.value here makes this item recompose when the font list changes.
        val label = subtitleFontLabel(fontId = fontId, fonts = fontsState.value)
        val isSelected = fontId == selectedFontId
        // Cached across recompositions and rebuilt only when the callback or the id changes, so
        // the option keeps a stable click action.
        val onClick = remember(onSelect, fontId) { SubtitleFontSelectAction(onSelect, fontId) }

        SubtitleFontOption(
            fontId = fontId,
            label = label,
            selected = isSelected,
            onClick = onClick,
            modifier = (if (fontIds.indexOf(fontId) == focusedIndex) {
                Modifier.focusRequester(focusRequester)
            } else {
                Modifier
            }),
        )
    }
}
