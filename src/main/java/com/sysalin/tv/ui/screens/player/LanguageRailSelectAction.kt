/*
 * Adapts the selection callback to a no-argument click handler passing the item's key.
 */
package com.sysalin.tv.ui.screens.player

internal class LanguageRailSelectAction(
    private val onLanguageSelected: (String) -> Unit,
    private val item: SubtitleLanguageRailItem
) : () -> Unit {
    override fun invoke() {
        onLanguageSelected(item.key)
    }
}
