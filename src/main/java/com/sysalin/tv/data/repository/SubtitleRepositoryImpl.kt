/*
 * Collects subtitles for one title from every enabled installed addon that declares the subtitles
 * resource for the title's type and id. getSubtitles picks those addons and builds one shared map
 * of extras. It then runs fetchFrom for each addon in parallel inside one coroutine scope and
 * joins the lists. fetchFrom turns one addon's reply into domain subtitles tagged with that
 * addon's name and logo.
 */
package com.sysalin.tv.data.repository

import android.content.Context
import android.util.Log
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.network.safeApiCall
import com.sysalin.tv.core.streams.supportsResource
import com.sysalin.tv.data.mapper.toDomain
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.data.remote.api.addonResourceUrl
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.repository.SubtitleRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first

/** Subtitles from the installed addons that declare the `subtitles` resource. */
class SubtitleRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: AddonApi,
    private val addonRepository: AddonRepositoryImpl,
) : SubtitleRepository {

    /**
     * Asks every such addon at once, with the video's hash, size and file name as extras when
     * known; the lists come back in the addons' order. An addon that fails adds nothing.
     */
    override suspend fun getSubtitles(
        type: String,
        id: String,
        videoHash: String?,
        videoSize: Long?,
        filename: String?,
    ): List<Subtitle> = coroutineScope {
        // If reading the installed addons throws, the list is empty and no request is made. Only
        // the first emission of the flow is used.
        val addons = runCatching { addonRepository.getInstalledAddons().first() }
            .getOrDefault(emptyList())
            .enabledAddons()
            .filter { supportsResource(it, SUBTITLES_RESOURCE, type, id) }
        // Blank strings and a size of zero or less are left out, so a videoSize of 0 sends no
        // videoSize extra. Every addon gets the same map.
        val extra = buildMap {
            videoHash?.takeIf { it.isNotBlank() }?.let { put("videoHash", it) }
            videoSize?.takeIf { it > 0L }?.let { put("videoSize", it.toString()) }
            filename?.takeIf { it.isNotBlank() }?.let { put("filename", it) }
        }
        // awaitAll returns results in the order of the addons, not the order they finish, so
        // subtitles stay grouped by addon.
        addons.map { addon -> async { fetchFrom(addon, type, id, extra) } }.awaitAll().flatten()
    }

    private suspend fun fetchFrom(addon: Addon, type: String, id: String, extra: Map<String, String>): List<Subtitle> =
        when (val result = safeApiCall(context) { api.getSubtitles(addonResourceUrl(addon.baseUrl, SUBTITLES_RESOURCE, type, id, extra)) }) {
            is NetworkResult.Success -> result.data.subtitles.orEmpty().mapNotNull { it.toDomain(addon.displayName, addon.logo) }
            is NetworkResult.Error -> {
                Log.w(TAG, "Subtitles from ${addon.displayName} failed: ${result.message}")
                emptyList()
            }
            NetworkResult.Loading -> emptyList()
        }

    private companion object {
        const val TAG = "SubtitleRepository"
        const val SUBTITLES_RESOURCE = "subtitles"
    }
}
