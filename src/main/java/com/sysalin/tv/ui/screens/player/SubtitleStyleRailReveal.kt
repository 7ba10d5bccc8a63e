/*
 * Once the overlay is visible and a subtitle option is selected, this sets the flag that shows the
 * style rail; it never clears the flag.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
internal fun revealStyleRailIfOptionSelected(
    visible: Boolean,
    selectedOptionId: MutableState<String?>,
    revealStyleRail: MutableState<Boolean>
) {
    LaunchedEffect(visible, selectedOptionId.value) {
        if (visible && selectedOptionId.value != null) {
            revealStyleRail.value = true
        }
    }
}
