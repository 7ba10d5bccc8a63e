/*
 * Zero-argument callback that forwards to the view model's stopImport.
 */
package com.sysalin.tv.ui.screens.settings

class StopImportAction(
    private val viewModel: SubtitleFontsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.stopImport()
    }
}
