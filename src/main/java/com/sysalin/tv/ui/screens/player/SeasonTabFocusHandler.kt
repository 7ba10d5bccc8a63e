/*
 * A focus listener for a season tab that copies focus into shared state and records a focused,
 * unselected season as pending.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class SeasonTabFocusHandler(
    private val season: Int,
    private val selectedSeason: Int?,
    private val isFocused: MutableState<Boolean>,
    private val pendingSeason: MutableState<Int?>
) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        isFocused.value = it.isFocused
        // When selectedSeason is null, any focused tab becomes pending.
        if (it.isFocused && (selectedSeason == null || season != selectedSeason)) {
            pendingSeason.value = season
        }
    }
}
