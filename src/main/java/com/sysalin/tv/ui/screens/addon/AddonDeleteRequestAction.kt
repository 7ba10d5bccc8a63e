/*
 * Click handler that stores an addon's baseUrl as the one pending deletion, replacing any URL that
 * was pending before.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.runtime.MutableState
import com.sysalin.tv.domain.model.Addon

class AddonDeleteRequestAction(
    private val addon: Addon,
    private val addonUrlPendingDeletion: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        addonUrlPendingDeletion.value = addon.baseUrl
    }
}
