/*
 * Pushes the device's whole profile list as RemoteProfile rows with the snake_case field names the
 * RPCs use. A pull replaces the device's list with the account's when the account has any
 * profiles. All three calls pass null as the profile id, since the list belongs to the account.
 * Lock states come from a separate RPC and are only returned, not stored here.
 */
package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.UserProfile
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.put

/**
 * Keeps the device's profile list on the account (names, avatars, backgrounds) and reads which
 * profiles the account locked with a PIN.
 */
@Singleton
class ProfileSyncService @Inject constructor(
    private val authManager: AuthManager,
    private val postgrest: Postgrest,
    private val profileManager: ProfileManager,
    private val syncClientIdentity: SyncClientIdentity,
) {
    suspend fun pushToRemote(): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) return@syncResult
        val profiles = profileManager.profiles.first().map(RemoteProfile::from)
        postgrest.syncRpc("sync_push_profiles", null, syncClientIdentity.currentClientId()) {
            put("p_profiles", syncJson.encodeToJsonElement(ListSerializer(RemoteProfile.serializer()), profiles))
        }
    }

    /** Replaces the device's profiles with the account's; an account without profiles changes nothing. */
    suspend fun pullFromRemote(): Result<List<UserProfile>> = syncResult {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        val remote = postgrest.syncPull("sync_pull_profiles", null, ListSerializer(RemoteProfile.serializer()))
            .orEmpty().map { it.toUserProfile() }
        // An empty or missing remote list leaves the device's profiles alone and is still
        // returned, as an empty list.
        if (remote.isNotEmpty()) profileManager.saveProfiles(remote)
        remote
    }

    /** Profile id to whether the account locked it with a PIN. */
    suspend fun pullProfileLockStates(): Result<Map<Int, Boolean>> = syncResult {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        // With associate, a profile id listed twice keeps its later entry. A profile missing from
        // the reply is absent from the map rather than mapped to false.
        postgrest.syncPull("get_profile_lock_states", null, ListSerializer(RemoteProfileLockState.serializer()))
            .orEmpty().associate { it.profileId to it.locked }
    }
}

@Serializable
internal data class RemoteProfile(
    @SerialName("profile_id") val id: Int,
    val name: String,
    @SerialName("avatar_color_hex") val avatarColorHex: String? = null,
    @SerialName("avatar_id") val avatarId: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("profile_background_id") val profileBackgroundId: String? = null,
    @SerialName("is_primary") val isPrimary: Boolean = false,
) {
    /**
     * The arguments are positional, so they must stay in the order of UserProfile's constructor.
     */
    fun toUserProfile() = UserProfile(id, name, avatarColorHex, avatarId, avatarUrl, profileBackgroundId, isPrimary)

    companion object {
        fun from(profile: UserProfile) = RemoteProfile(
            id = profile.id,
            name = profile.name,
            avatarColorHex = profile.avatarColorHex,
            avatarId = profile.avatarId,
            avatarUrl = profile.avatarUrl,
            profileBackgroundId = profile.profileBackgroundId,
            isPrimary = profile.isPrimary,
        )
    }
}

/**
 * When a row omits locked, it decodes as false.
 */
@Serializable
internal data class RemoteProfileLockState(
    @SerialName("profile_id") val profileId: Int,
    val locked: Boolean = false,
)
