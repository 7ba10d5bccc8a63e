/*
 * Writes focus changes on one season tab into shared states: the tab's own focused flag, the last
 * focused season, and a pending season when focus lands on an unselected tab.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Listener function that tracks focus on a season tab by writing the focused
 * season state.
 */
internal class SeasonTabFocusListener(
    private val season: Int,
    private val isSelected: Boolean,
    private val focusedState: MutableState<Boolean>,
    private val lastFocusedSeasonState: MutableState<Int?>,
    private val suppressFocusSwitchState: MutableState<Boolean>,
    private val pendingSeasonState: MutableState<Int?>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        val focused = focusState.isFocused
        focusedState.value = focused
        if (focused) {
            lastFocusedSeasonState.value = season
            // While suppressFocusSwitchState is set, focus moves queue no season switch, but
            // lastFocusedSeasonState still updates.
            if (!isSelected && !suppressFocusSwitchState.value) {
                pendingSeasonState.value = season
            }
        }
    }
}
