/*
 * Focus callback that copies the focused flag into shared state, which StreamRegexLabel reads to
 * pick its color.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class StreamRegexFocusListener(private val isFocusedState: MutableState<Boolean>) :
    (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        isFocusedState.value = it.isFocused
    }
}
