/*
 * Function object that dismisses the tracking addon consent through its controller.
 */
package com.sysalin.tv

import com.sysalin.tv.data.repository.TrackingAddonConsentController

internal class TrackingAddonDismissCallback(private val receiver: TrackingAddonConsentController) : () -> Unit {
    override fun invoke() {
        receiver.dismiss()
    }
}
