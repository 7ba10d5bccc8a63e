/*
 * Passes the fetch straight to addonRepository. fetchAddedAddon adds the timeout and error
 * handling.
 */
package com.sysalin.tv.ui.screens.addon

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.Addon

internal suspend fun AddonManagerViewModel.fetchAddonResult(url: String): NetworkResult<Addon> =
    addonRepository.fetchAddon(url)
