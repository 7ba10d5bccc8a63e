package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.mediaserver.ServerRepository
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton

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
)
