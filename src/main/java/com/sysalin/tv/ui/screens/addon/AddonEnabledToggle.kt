/*
 * Switch callback that passes the new enabled flag to the view model, keyed by the addon's
 * baseUrl.
 */
package com.sysalin.tv.ui.screens.addon

import com.sysalin.tv.domain.model.Addon

class AddonEnabledToggle(
    private val viewModel: AddonManagerViewModel,
    private val addon: Addon,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setAddonEnabled(addon.baseUrl, enabled)
}
