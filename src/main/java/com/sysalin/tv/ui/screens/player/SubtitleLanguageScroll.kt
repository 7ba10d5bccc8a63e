/*
 * Scrolls the language rail to the session's starting language each time the overlay is shown or
 * its inputs change.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

@Composable
internal fun scrollToSelectedLanguage(
    visible: Boolean,
    languageItems: List<SubtitleLanguageRailItem>,
    languageListState: LazyListState,
    sessionInitialLanguageKey: String
) {
    LaunchedEffect(visible, languageItems, sessionInitialLanguageKey) {
        if (!visible) return@LaunchedEffect
        val index = languageItems.indexOfFirst { it.key == sessionInitialLanguageKey }
        // A key not in the list gives -1, so the list is left where it is.
        if (index >= 0) {
            languageListState.scrollItemIntoView(index)
        }
    }
}
