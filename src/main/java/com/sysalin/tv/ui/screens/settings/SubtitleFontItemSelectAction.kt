/*
 * Click callback that passes the captured font's id to onSelect, reading it when invoked.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.core.player.SubtitleFont

class SubtitleFontItemSelectAction(
    private val onSelect: (String) -> Unit,
    private val font: SubtitleFont,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(font.id)
    }
}
