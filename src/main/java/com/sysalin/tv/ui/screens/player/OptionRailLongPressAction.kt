/*
 * Adapts the long-press callback to a no-argument function passing the option's id.
 */
package com.sysalin.tv.ui.screens.player

internal class OptionRailLongPressAction(
    private val onOptionLongPressed: (String) -> Unit,
    private val option: SubtitleOptionRailItem
) : () -> Unit {
    override fun invoke() {
        onOptionLongPressed(option.id)
    }
}
