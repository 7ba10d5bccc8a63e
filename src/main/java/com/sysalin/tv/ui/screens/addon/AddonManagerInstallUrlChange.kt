/*
 * Text-field callback that passes each edited install URL to the view model.
 */
package com.sysalin.tv.ui.screens.addon

class AddonManagerInstallUrlChange(
    private val viewModel: AddonManagerViewModel,
) : (String) -> Unit {
    override fun invoke(url: String) = viewModel.onInstallUrlChange(url)
}
