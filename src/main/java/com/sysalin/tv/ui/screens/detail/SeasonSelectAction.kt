package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableState

/**
 * Function-class onClick action for a season tab. Defends from accidental
 * clicks fired after a long-press has just been triggered by clearing the
 * flag instead of selecting the season.
 */
internal class SeasonSelectAction(
    private val onSeasonSelected: (Int) -> Unit,
    private val season: Int,
    private val longPressTriggeredState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A click right after a long press only clears the flag. The next click selects the
        // season.
        if (longPressTriggeredState.value) {
            longPressTriggeredState.value = false
        } else {
            onSeasonSelected(season)
        }
    }
}
