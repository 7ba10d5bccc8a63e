/*
 * Click callback that passes its option's value to the selection handler.
 */
package com.sysalin.tv.ui.screens.settings

internal class SettingsOptionClick(
    private val onOptionSelected: (Any?) -> Unit,
    private val option: SettingsPickerOption,
) : () -> Unit {
    override fun invoke() {
        onOptionSelected(option.value)
    }
}
