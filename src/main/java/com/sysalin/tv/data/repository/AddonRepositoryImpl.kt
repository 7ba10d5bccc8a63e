package com.sysalin.tv.data.repository

import android.content.Context
import android.util.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sysalin.tv.R
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.network.safeApiCall
import com.sysalin.tv.core.sync.AddonSyncService
import com.sysalin.tv.data.local.AddonPreferences
import com.sysalin.tv.data.mapper.toDomain
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.data.remote.api.addonManifestUrl
import com.sysalin.tv.data.remote.dto.AddonManifestDto
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.repository.AddonRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The Stremio addons the active profile installed, kept in [AddonPreferences] with the manifest
 * each one last answered, so the list is there without the network. Every change to the list is
 * handed to [AddonSyncService] for the account.
 */
@Singleton
class AddonRepositoryImpl @Inject constructor(
    private val api: AddonApi,
    private val addonPreferences: AddonPreferences,
    private val addonSyncService: AddonSyncService,
    private val authManager: AuthManager,
    @ApplicationContext private val context: Context,
) : AddonRepository {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val manifestAdapter: JsonAdapter<AddonManifestDto> =
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(AddonManifestDto::class.java)

    /**
     * Addons whose manifest is not stored yet (e.g. added by a sync) are fetched once and stored;
     * until then, and when that fails, they are left out.
     */
    override fun getInstalledAddons(): Flow<List<Addon>> =
        addonPreferences.installedAddons.map { installed ->
            val missing = installed.filter { it.manifestJson == null }.map { it.url }
            if (missing.isNotEmpty()) scope.launch { storeMissingManifests(missing) }
            installed.mapNotNull { entry ->
                val manifest = entry.manifestJson?.let(::decodeManifest) ?: return@mapNotNull null
                manifest.toDomain(entry.url, entry.enabled)
            }
        }

    override suspend fun fetchAddon(url: String): NetworkResult<Addon> =
        when (val fetched = fetchManifest(url)) {
            is NetworkResult.Success -> NetworkResult.Success(fetched.data.toDomain(url))
            is NetworkResult.Error -> fetched
            NetworkResult.Loading -> NetworkResult.Loading
        }

    /**
     * Fetches the manifest and adds the addon at the end of the list, or refreshes its manifest
     * when it is installed already. Throws IOException when the manifest cannot be fetched.
     */
    override suspend fun addAddon(url: String) {
        val manifest = when (val fetched = fetchManifest(url)) {
            is NetworkResult.Success -> fetched.data
            is NetworkResult.Error -> throw IOException(fetched.message)
            NetworkResult.Loading -> throw IOException(context.getString(R.string.network_error_unknown))
        }
        val json = manifestAdapter.toJson(manifest)
        val key = urlKey(url)
        val updated = addonPreferences.updateInstalledAddons { installed ->
            if (installed.any { urlKey(it.url) == key }) {
                installed.map { if (urlKey(it.url) == key) it.copy(manifestJson = json) else it }
            } else {
                installed + AddonPreferences.InstalledAddon(url = url.trim(), manifestJson = json)
            }
        }
        pushToAccount(updated)
    }

    /**
     * Makes [urls] the installed list in that order: addons not named are removed, installed ones
     * keep their manifest and switch, new ones are added and their manifests fetched.
     */
    override suspend fun setAddonOrder(urls: List<String>) {
        val updated = addonPreferences.updateInstalledAddons { installed ->
            val byKey = installed.associateBy { urlKey(it.url) }
            urls.distinctBy(::urlKey).map { url ->
                byKey[urlKey(url)] ?: AddonPreferences.InstalledAddon(url = url.trim())
            }
        }
        pushToAccount(updated)
        storeMissingManifests(updated.filter { it.manifestJson == null }.map { it.url })
    }

    override suspend fun setAddonEnabled(url: String, enabled: Boolean) {
        val key = urlKey(url)
        addonPreferences.updateInstalledAddons { installed ->
            installed.map { if (urlKey(it.url) == key) it.copy(enabled = enabled) else it }
        }
    }

    private suspend fun fetchManifest(url: String): NetworkResult<AddonManifestDto> =
        when (val fetched = safeApiCall(context) { api.getManifest(addonManifestUrl(url)) }) {
            is NetworkResult.Success ->
                if (fetched.data.id.isNullOrBlank()) NetworkResult.Error("Not an addon manifest: $url") else fetched
            else -> fetched
        }

    private suspend fun storeMissingManifests(urls: List<String>) {
        for (url in urls) {
            val manifest = (fetchManifest(url) as? NetworkResult.Success)?.data ?: continue
            val json = manifestAdapter.toJson(manifest)
            addonPreferences.updateInstalledAddons { installed ->
                installed.map { if (it.url == url && it.manifestJson == null) it.copy(manifestJson = json) else it }
            }
        }
    }

    private fun pushToAccount(installed: List<AddonPreferences.InstalledAddon>) {
        val urls = installed.map { it.url }
        scope.launch {
            addonSyncService.pushToRemote(urls).onFailure { Log.w(TAG, "Addon sync push failed", it) }
        }
    }

    private fun decodeManifest(json: String): AddonManifestDto? =
        try {
            manifestAdapter.fromJson(json)
        } catch (e: IOException) {
            null
        } catch (e: RuntimeException) {
            // Moshi reports a wrong shape as JsonDataException.
            null
        }

    /** Two urls name the same install when they differ only in a trailing slash or manifest.json. */
    private fun urlKey(url: String): String = addonManifestUrl(url).lowercase()

    private companion object {
        const val TAG = "AddonRepository"
    }
}
