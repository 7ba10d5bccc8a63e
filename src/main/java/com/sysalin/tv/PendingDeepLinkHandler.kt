/*
 * Handles a pending deep-link URL once a layout has been chosen. The URL is parsed and routed by
 * link kind: Meta to Detail, Party to WatchParty with its code, LiveTv to the live screen, and an
 * add-on install to the add-on manager while the install runs. The URL is read from the passed
 * state, while the activity's pendingDeepLinkUrl is the one cleared.
 */
package com.sysalin.tv

import android.content.Context
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.sysalin.tv.R
import com.sysalin.tv.core.deeplink.DeepLinkInstallResult
import com.sysalin.tv.core.deeplink.DeepLinkParser
import com.sysalin.tv.domain.deeplink.AppDeepLink
import com.sysalin.tv.ui.navigation.Screen

internal suspend fun MainActivity.handlePendingDeepLink(
    layoutChosen: Boolean,
    navController: NavHostController,
    context: Context,
    pendingDeepLink: State<String?>
): Unit {
    // With no layout chosen the URL is left pending and nothing is cleared.
    val url = pendingDeepLink.value ?: return
    if (!layoutChosen) return
    val deepLink = DeepLinkParser.parse(url)
    when (deepLink) {
        is AppDeepLink.Meta -> {
            // Clearing before navigating keeps a later run from opening the same link again.
            pendingDeepLinkUrl.value = null
            navController.navigate(
                Screen.Detail.createRoute(
                    id = deepLink.id,
                    type = deepLink.type,
                ),
            ) {
                launchSingleTop = true
            }
        }

        is AppDeepLink.Party -> {
            pendingDeepLinkUrl.value = null
            navController.navigate(Screen.WatchParty.createRoute(deepLink.code)) {
                launchSingleTop = true
            }
        }

        AppDeepLink.LiveTv -> {
            pendingDeepLinkUrl.value = null
            navController.navigate(Screen.KinoHubLive.route) {
                launchSingleTop = true
            }
        }

        is AppDeepLink.AddonInstall -> {
            // Unlike the other kinds, the URL stays pending during the suspending install below.
            navController.navigate(Screen.AddonManager.route) {
                launchSingleTop = true
            }
            android.widget.Toast.makeText(
                context,
                context.getString(R.string.addon_installing),
                android.widget.Toast.LENGTH_SHORT,
            ).show()
            val result = deepLinkHandler.installAddon(deepLink.manifestUrl)
            // Clearing only when the value still equals this URL keeps a newer link that arrived
            // during the install.
            if (pendingDeepLinkUrl.value == url) {
                pendingDeepLinkUrl.value = null
            }
            // A ConsentRequired result shows no toast, while every other result shows its message.
            if (result !is DeepLinkInstallResult.ConsentRequired) {
                android.widget.Toast.makeText(
                    context,
                    result.message,
                    android.widget.Toast.LENGTH_LONG,
                ).show()
            }
        }

        // A URL the parser cannot read is discarded without navigation.
        null -> {
            pendingDeepLinkUrl.value = null
        }
    }
    return
}
