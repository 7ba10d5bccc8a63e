/*
 * Adapts the option focus callback to a no-argument function passing the option's id.
 */
package com.sysalin.tv.ui.screens.player

internal class OptionRailFocusAction(
    private val onOptionFocused: (String) -> Unit,
    private val option: SubtitleOptionRailItem
) : () -> Unit {
    override fun invoke() {
        onOptionFocused(option.id)
    }
}
