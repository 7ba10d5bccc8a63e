/*
 * Installs an addon from a pending deep link: the URL is parsed, installation runs through the
 * activity's deep link handler, and then the pending link is cleared and the result is shown as a
 * toast.
 */
package com.sysalin.tv

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.sysalin.tv.core.deeplink.DeepLinkInstallResult
import com.sysalin.tv.core.deeplink.DeepLinkParser
import com.sysalin.tv.domain.deeplink.AppDeepLink

internal class DeepLinkInstallTask(
    private val needsEssentialAddonSetup: Boolean,
    private val layoutChosen: Boolean,
    private val context: Context,
    private val activity: MainActivity,
    private val pendingDeepLink: State<String?>,
) {
    suspend fun run() {
        val value = pendingDeepLink.value
        // A null pending value, or a link that does not parse to an addon install, ends the task.
        val addonInstall = value?.let { rawUrl ->
            DeepLinkParser.parse(rawUrl) as? AppDeepLink.AddonInstall
        } ?: return

        // Continues only while essential addon setup is needed or no layout has been chosen;
        // otherwise the link stays pending.
        if (!(needsEssentialAddonSetup || !layoutChosen)) {
            return
        }

        Toast
            .makeText(
                context,
                context.getString(R.string.addon_installing),
                Toast.LENGTH_SHORT,
            ).show()

        val result = activity.deepLinkHandler.installAddon(addonInstall.manifestUrl)

        // Clearing only when the stored URL still equals the one read keeps any newer link that
        // arrived during installation.
        if (activity.pendingDeepLinkUrl.value == value) {
            activity.pendingDeepLinkUrl.value = null
        }
        // ConsentRequired results show no message toast.
        if (result !is DeepLinkInstallResult.ConsentRequired) {
            Toast
                .makeText(
                    context,
                    result.message,
                    Toast.LENGTH_LONG,
                ).show()
        }
    }
}
