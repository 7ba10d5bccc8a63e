package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.AddonPreferences
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.put

/**
 * Keeps a profile's installed addons (their manifest urls, in the user's order) on the account.
 * The addon repository hands over its list on every change and applies what a pull brings.
 */
@Singleton
class AddonSyncService @Inject constructor(
    private val postgrest: Postgrest,
    private val authManager: AuthManager,
    private val addonPreferences: AddonPreferences,
    private val profileManager: ProfileManager,
    private val syncClientIdentity: SyncClientIdentity,
) {
    suspend fun pushToRemote(
        addonUrls: List<String>,
        profileId: Int = profileManager.activeProfileId.value,
    ): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) return@syncResult
        postgrest.syncRpc("sync_push_addons", profileId, syncClientIdentity.currentClientId()) {
            put("p_addon_urls", JsonArray(addonUrls.map(::JsonPrimitive)))
        }
    }

    /** The account's addon urls of the profile, in order. */
    suspend fun pullFromRemote(profileId: Int = profileManager.activeProfileId.value): Result<List<String>> = syncResult {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        postgrest.syncPull("sync_pull_addons", profileId, ListSerializer(String.serializer())).orEmpty()
    }
}
