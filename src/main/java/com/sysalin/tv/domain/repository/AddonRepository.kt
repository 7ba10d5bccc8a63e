package com.sysalin.tv.domain.repository

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.Addon
import kotlinx.coroutines.flow.Flow

interface AddonRepository {
    /** The installed addons of the active profile, in the user's order. */
    fun getInstalledAddons(): Flow<List<Addon>>

    /** Fetches the manifest at [url] without installing the addon. */
    suspend fun fetchAddon(url: String): NetworkResult<Addon>

    /** Installs the addon whose manifest is at [url]. */
    suspend fun addAddon(url: String)

    /** Puts the installed addons in the order of their manifest urls. */
    suspend fun setAddonOrder(urls: List<String>)

    /** Turns the installed addon at [url] on or off; a disabled addon stays in the list. */
    suspend fun setAddonEnabled(url: String, enabled: Boolean)
}
