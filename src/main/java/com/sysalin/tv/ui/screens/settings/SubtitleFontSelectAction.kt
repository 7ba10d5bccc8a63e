/*
 * Click callback that passes the captured font id string to onSelect.
 */
package com.sysalin.tv.ui.screens.settings

class SubtitleFontSelectAction(
    private val onSelect: (String) -> Unit,
    private val fontId: String,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(fontId)
    }
}
