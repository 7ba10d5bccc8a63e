package com.sysalin.tv.domain.repository

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.Stream
import kotlinx.coroutines.flow.Flow

interface StreamRepository {
    /**
     * Loading, then a growing list of stream groups as addons, media servers and local plugins
     * answer. [bingeGroup] puts the plugin stream of that group first.
     */
    fun getStreamsFromAllAddons(
        type: String,
        videoId: String,
        season: Int? = null,
        episode: Int? = null,
        forceRefresh: Boolean = false,
        bingeGroup: String? = null,
    ): Flow<NetworkResult<List<AddonStreams>>>

    /** The streams one addon serves for [id]. */
    suspend fun getStreamsFromAddon(addon: Addon, type: String, id: String): NetworkResult<List<Stream>>
}
