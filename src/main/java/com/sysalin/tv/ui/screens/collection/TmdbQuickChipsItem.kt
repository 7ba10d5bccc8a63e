/*
 * Renders one quick-choice chip per list index and passes that chip's value, not its label, to
 * onSelect.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Item content for the TMDB quick-choice chips: each pair is (label, value)
class TmdbQuickChipsItem(
    private val items: List<Pair<String, String>>,
    private val onSelect: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val (label, option) = items[i]
        // The click action is remembered keyed on onSelect and option, so it is rebuilt only when
        // one of them changes.
        TmdbChoiceButton(
            label = label,
            isSelected = false,
            onClick = remember(onSelect, option) { TmdbQuickChipsSelectAction(onSelect, option) }
        )
    }
}
