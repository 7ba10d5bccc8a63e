package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.PluginDataStore
import com.sysalin.tv.domain.model.PluginRepository
import io.github.jan.supabase.postgrest.Postgrest
import com.sysalin.tv.data.local.PluginSyncProfile
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.put
import timber.log.Timber

private const val TAG = "PluginSync"

/**
 * Keeps a profile's plugin repositories (their urls and whether each is on) on the account.
 * Pulls run through [PluginSyncScheduler]: one at a time, repeated requests for the running
 * profile collapse into one rerun, a request for another profile replaces the running pull. A pull
 * runs inside the profile's [PluginSyncProfile], so the store writes to
 * that profile even when another one became active meanwhile. A local change made while a pull was
 * on its way wins over what the pull brought.
 */
@Singleton
class PluginSyncService @Inject constructor(
    private val postgrest: Postgrest,
    private val authManager: AuthManager,
    private val pluginDataStore: PluginDataStore,
    private val profileManager: ProfileManager,
    private val syncClientIdentity: SyncClientIdentity,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Bumped by every push of a local change. */
    private val localGeneration = AtomicInteger()

    private val scheduler = PluginSyncScheduler(
        scope = scope,
        onReplace = { Timber.tag(TAG).d("Plugin pull replaced by a pull for another profile") },
        currentGeneration = localGeneration::get,
        pull = { profileId, generation ->
            try {
                pullAndApply(profileId, generation)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.tag(TAG).w(e, "Plugin pull failed")
            }
        },
    )

    /** Queues a pull for the profile; see [PluginSyncScheduler] for how requests combine. */
    fun requestPull(profileId: Int = profileManager.activeProfileId.value) {
        if (!authManager.hasFullAccount()) return
        scheduler.enqueue(profileId)
    }

    /** Stops the queued and running pulls, e.g. when the account signs out. */
    fun cancelPulls() = scheduler.cancel()

    suspend fun pushToRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        localGeneration.incrementAndGet()
        if (!authManager.hasFullAccount()) return@syncResult
        val repositories = withContext(PluginSyncProfile(profileId)) { pluginDataStore.repositories.first() }
            .map(RemotePluginRepository::from)
        postgrest.syncRpc("sync_push_plugins", profileId, syncClientIdentity.currentClientId()) {
            put(
                "p_repositories",
                syncJson.encodeToJsonElement(ListSerializer(RemotePluginRepository.serializer()), repositories),
            )
        }
    }

    /**
     * Stores the account's repositories for the profile, unless a local change was pushed while
     * the pull was on its way.
     */
    private suspend fun pullAndApply(profileId: Int, generation: Int) {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        val remote = postgrest.syncPull("sync_pull_plugins", profileId, ListSerializer(RemotePluginRepository.serializer()))
            .orEmpty().map { it.toPluginRepository() }
        // A local change since the request is newer than the pulled list.
        if (generation != localGeneration.get()) return
        pluginDataStore.saveRepositories(remote)
    }
}

@Serializable
internal data class RemotePluginRepository(
    val url: String,
    val name: String = "",
    val enabled: Boolean = true,
) {
    fun toPluginRepository() = PluginRepository(url = url, name = name, enabled = enabled)

    companion object {
        fun from(repository: PluginRepository) =
            RemotePluginRepository(url = repository.url, name = repository.name, enabled = repository.enabled)
    }
}
