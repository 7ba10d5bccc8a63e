/*
 * Fetches one addon with a 15-second limit. It returns the URL paired with the addon, or null on
 * timeout, exception or a non-success result.
 */
package com.sysalin.tv.ui.screens.addon

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.Addon
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun AddonManagerViewModel.fetchAddedAddon(url: String): Pair<String, Addon?> {
    val result = runCatching {
        withTimeoutOrNull(15_000L) {
            fetchAddonResult(url)
        }
    }.getOrNull()
    val addon = (result as? NetworkResult.Success)?.data
    return url to addon
}
