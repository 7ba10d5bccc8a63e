package com.sysalin.tv.core.sync

import android.os.SystemClock
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import com.sysalin.tv.data.local.StartupSyncPreferences
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.data.repository.AddonRepositoryImpl
import com.sysalin.tv.data.repository.LibraryRepositoryImpl
import com.sysalin.tv.data.repository.WatchProgressRepositoryImpl
import com.sysalin.tv.domain.model.AuthState
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

private const val TAG = "StartupSync"

/**
 * Brings the device up to date with the account. When an account signs in (or is found at
 * start), and on [requestSyncNow], it queues the active profile's plugin pull with
 * [PluginSyncService] and asks each other sync service in turn for the profile's data: addons,
 * collections, Home catalog settings, watch progress, library, watched marks, profile settings,
 * provider keys and last the profile list. A service that fails is logged and the next one is
 * asked. [requestNavigationSync] pulls only the watch state, at most once a minute. A new sync
 * replaces one still running; signing out stops it and the plugin pulls.
 */
@Singleton
class StartupSyncService @Inject constructor(
    private val authManager: AuthManager,
    private val pluginSyncService: PluginSyncService,
    private val addonSyncService: AddonSyncService,
    private val collectionSyncService: CollectionSyncService,
    private val homeCatalogSettingsSyncService: HomeCatalogSettingsSyncService,
    private val watchProgressSyncService: WatchProgressSyncService,
    private val librarySyncService: LibrarySyncService,
    private val watchedItemsSyncService: WatchedItemsSyncService,
    private val profileSettingsSyncService: ProfileSettingsSyncService,
    private val providerCredentialSyncService: ProviderCredentialSyncService,
    private val profileSyncService: ProfileSyncService,
    private val pluginManager: PluginManager,
    private val addonRepository: AddonRepositoryImpl,
    private val watchProgressRepository: WatchProgressRepositoryImpl,
    private val libraryRepository: LibraryRepositoryImpl,
    private val watchProgressPreferences: WatchProgressPreferences,
    private val profileManager: ProfileManager,
    private val startupSyncPreferences: StartupSyncPreferences,
    private val cwEnrichmentCache: ContinueWatchingEnrichmentCache,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()
    private var syncJob: Job? = null
    private var syncedUserId: String? = null
    private var lastNavigationSyncAt = 0L

    init {
        scope.launch {
            authManager.authState.collect { state ->
                when (state) {
                    is AuthState.FullAccount -> {
                        val isNewAccount = synchronized(lock) {
                            (state.userId != syncedUserId).also { syncedUserId = state.userId }
                        }
                        if (isNewAccount) start(full = true)
                    }
                    is AuthState.SignedOut -> {
                        val running = synchronized(lock) {
                            syncedUserId = null
                            syncJob.also { syncJob = null }
                        }
                        running?.cancel()
                        pluginSyncService.cancelPulls()
                    }
                    is AuthState.Loading -> Unit
                }
            }
        }
    }

    /** Runs a full sync now, replacing one still running. Does nothing without an account. */
    fun requestSyncNow() {
        if (authManager.authState.value is AuthState.FullAccount) start(full = true)
    }

    /**
     * Pulls the watch state after the player closes or Home comes back. Skipped while another
     * sync runs and within a minute of the last one.
     */
    fun requestNavigationSync() {
        if (authManager.authState.value !is AuthState.FullAccount) return
        synchronized(lock) {
            if (syncJob?.isActive == true) return
            val now = SystemClock.elapsedRealtime()
            if (lastNavigationSyncAt != 0L && now - lastNavigationSyncAt < NAVIGATION_SYNC_INTERVAL_MS) return
            lastNavigationSyncAt = now
        }
        start(full = false)
    }

    private fun start(full: Boolean) {
        synchronized(lock) {
            val previous = syncJob
            syncJob = scope.launch {
                previous?.cancelAndJoin()
                if (full) runFullSync() else runNavigationSync()
            }
        }
    }

    private suspend fun runFullSync() {
        val profileId = profileManager.activeProfileId.value
        pluginSyncService.requestPull(profileId)
        step("addons") {
            addonSyncService.pullFromRemote(profileId).mapCatching { urls -> applyAddons(profileId, urls) }
        }
        step("collections") { collectionSyncService.pullFromRemote(profileId) }
        step("home catalogs") { homeCatalogSettingsSyncService.pullFromRemote(profileId) }
        step("watch progress") { watchProgressSyncService.pullFromRemote(profileId) }
        step("library") {
            librarySyncService.pullFromRemote(profileId).mapCatching { entries ->
                entries?.let { libraryRepository.applyRemoteLibrary(profileId, it) }
            }
        }
        step("watched items") { watchedItemsSyncService.pullFromRemote(profileId) }
        step("profile settings") { profileSettingsSyncService.pullFromRemote(profileId) }
        step("provider credentials") { providerCredentialSyncService.pullFromRemote(profileId) }
        step("profiles") { profileSyncService.pullFromRemote() }
    }

    private suspend fun runNavigationSync() {
        val profileId = profileManager.activeProfileId.value
        step("watch progress") { watchProgressSyncService.pullFromRemote(profileId) }
        step("watched items") { watchedItemsSyncService.pullFromRemote(profileId) }
    }

    /** Installs the account's addons this device lacks and takes the account's order. */
    private suspend fun applyAddons(profileId: Int, urls: List<String>) {
        if (urls.isEmpty() || profileId != profileManager.activeProfileId.value) return
        val installed = addonRepository.getInstalledAddons().first().map { it.baseUrl.trimEnd('/') }.toSet()
        urls.filterNot { it.removeSuffix("/manifest.json").trimEnd('/') in installed }
            .forEach { addonRepository.addAddon(it) }
        addonRepository.setAddonOrder(urls)
    }

    private suspend fun step(name: String, block: suspend () -> Result<*>) {
        val result = try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure<Unit>(e)
        }
        result.onFailure { Timber.tag(TAG).w(it, "Sync of %s failed", name) }
    }

    private companion object {
        const val NAVIGATION_SYNC_INTERVAL_MS = 60_000L
    }
}
