package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.mediaserver.ServerConnection
import com.sysalin.tv.data.mediaserver.ServerRepository
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.put

/**
 * The account side of a profile's media servers (Jellyfin, Emby). The server sessions themselves
 * stay on the device: each device signs in to a server on its own.
 */
@Singleton
class MediaServerSyncService @Inject constructor(
    private val postgrest: Postgrest,
    private val authManager: AuthManager,
    private val profileManager: ProfileManager,
    private val repository: ServerRepository,
    private val syncClientIdentity: SyncClientIdentity,
) {
    /** The repository holds the active profile's servers, so only the active profile is pushed. */
    suspend fun pushToRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount() || profileId != profileManager.activeProfileId.value) return@syncResult
        val servers = repository.connections.value.map { it.copy(userId = "", accessToken = "") }
        postgrest.syncRpc("sync_push_media_servers", profileId, syncClientIdentity.currentClientId()) {
            put("p_servers", syncJson.encodeToJsonElement(SERVERS, servers))
        }
    }

    /** The account's servers this device has not signed in to are listed, to sign in to here. */
    suspend fun pullFromRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        val remote = postgrest.syncPull("sync_pull_media_servers", profileId, SERVERS) ?: return@syncResult
        if (profileId != profileManager.activeProfileId.value) return@syncResult
        repository.addSignedOut(remote)
    }

    private companion object {
        val SERVERS = ListSerializer(ServerConnection.serializer())
    }
}
