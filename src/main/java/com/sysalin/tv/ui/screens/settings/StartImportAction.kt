/*
 * Zero-argument callback that forwards to the view model's startImport.
 */
package com.sysalin.tv.ui.screens.settings

class StartImportAction(
    private val viewModel: SubtitleFontsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.startImport()
    }
}
