package com.sysalin.tv.domain.repository

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.Meta
import kotlinx.coroutines.flow.Flow

interface MetaRepository {
    /** The meta from the first installed addon that serves the type and id. */
    fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>>

    /**
     * The meta from the installed addons in turn; reaching [sourceAddonBaseUrl] (the addon the
     * item came from) ends the search.
     */
    fun getMetaFromAllAddons(
        type: String,
        id: String,
        sourceAddonBaseUrl: String? = null,
    ): Flow<NetworkResult<Meta>>
}
