/*
 * Renders one subtitle language card of a lazy rail by index, marking it selected when its key
 * equals selectedLanguageKey and looking up its focus requester by that same key. Click and focus
 * are handled by small action objects rather than lambdas, each remembered across recompositions.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

internal class LanguageRailItemContent(
    private val items: List<SubtitleLanguageRailItem>,
    private val selectedLanguageKey: String,
    private val onLanguageSelected: (String) -> Unit,
    private val itemFocusRequesters: Map<String, FocusRequester>,
    private val onMoveRight: () -> Unit,
    private val onLanguageFocused: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        SubtitleLanguageCard(
            item = item,
            selected = item.key == selectedLanguageKey,
            onClick = remember(onLanguageSelected, item) {
                // Keyed on the callback and item, so a new item or a changed callback builds a
                // fresh action while unchanged inputs reuse the old instance.
                LanguageRailSelectAction(
                    onLanguageSelected = onLanguageSelected,
                    item = item
                )
            },
            focusRequester = itemFocusRequesters[item.key],
            onMoveRight = onMoveRight,
            onFocused = remember(onLanguageFocused, item) {
                LanguageRailFocusAction(
                    onLanguageFocused = onLanguageFocused,
                    item = item
                )
            }
        )
    }
}
