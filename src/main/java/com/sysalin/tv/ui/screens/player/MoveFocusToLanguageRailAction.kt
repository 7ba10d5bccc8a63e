/*
 * Wraps moveFocusToLanguageRail as a no-argument callback. The language list is captured at
 * construction, while the entry key, pending key and token are shared state holders the caller
 * also reads.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState

internal class MoveFocusToLanguageRailAction(
    private val optionEntryLanguageKey: MutableState<String?>,
    private val languageItems: List<SubtitleLanguageRailItem>,
    private val pendingLanguageFocusKey: MutableState<String?>,
    private val languageFocusToken: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        moveFocusToLanguageRail(
            optionEntryLanguageKey = optionEntryLanguageKey,
            languageItems = languageItems,
            pendingLanguageFocusKey = pendingLanguageFocusKey,
            languageFocusToken = languageFocusToken
        )
    }
}
