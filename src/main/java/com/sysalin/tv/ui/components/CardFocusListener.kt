/*
 * Serves as the onFocusChanged callback for one card. It mirrors the focus flag into
 * isCardFocused, and when the card gains focus it records the card's index and reports it through
 * onItemFocused.
 */
package com.sysalin.tv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class CardFocusListener(
    private val lastFocusedIndex: MutableIntState,
    private val index: Int,
    private val onItemFocused: (Int) -> Unit,
    private val isCardFocused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        isCardFocused.value = state.isFocused
        if (state.isFocused) {
            // The check skips writing the shared index when it already holds this card.
            if (lastFocusedIndex.intValue != index) {
                lastFocusedIndex.intValue = index
            }
            onItemFocused(index)
        }
    }
}
