/*
 * Adapts the focus callback to a no-argument function passing the item's key.
 */
package com.sysalin.tv.ui.screens.player

internal class LanguageRailFocusAction(
    private val onLanguageFocused: (String) -> Unit,
    private val item: SubtitleLanguageRailItem
) : () -> Unit {
    override fun invoke() {
        onLanguageFocused(item.key)
    }
}
