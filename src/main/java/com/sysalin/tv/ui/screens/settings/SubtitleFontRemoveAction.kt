/*
 * Click callback that asks the view model to remove the captured font, passing the selection id
 * captured at construction.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.core.player.SubtitleFont

class SubtitleFontRemoveAction(
    private val viewModel: SubtitleFontsViewModel,
    private val font: SubtitleFont,
    private val selectedFontId: String,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.remove(font, selectedFontId)
    }
}
