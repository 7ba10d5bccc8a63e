/*
 * Completes a pending tracking-addon install through the activity's consent controller and shows a
 * long toast naming the installed addon.
 */
package com.sysalin.tv

import android.content.Context
import android.widget.Toast

internal class AddonInstallSuccessTask(
    private val activity: MainActivity,
    private val context: Context,
) {
    suspend fun run() {
        // A null manifest ends the task without any toast.
        val manifest = activity.trackingAddonConsentController.install() ?: return
        // A blank display name falls back to the manifest's base URL.
        val addonName = manifest.displayName.ifBlank { manifest.baseUrl }
        Toast
            .makeText(
                context,
                context.getString(R.string.addon_install_success, addonName),
                Toast.LENGTH_LONG,
            ).show()
    }
}
