package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.repository.AddonRepositoryImpl
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.put

/**
 * Keeps a profile's Home catalog settings on the account: the hero catalogs, the catalogs (and
 * collections) hidden from Home, and whether Home follows the addon order.
 */
@Singleton
class HomeCatalogSettingsSyncService @Inject constructor(
    private val postgrest: Postgrest,
    private val authManager: AuthManager,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val profileManager: ProfileManager,
    private val addonRepository: AddonRepositoryImpl,
    private val collectionsDataStore: CollectionsDataStore,
    private val syncClientIdentity: SyncClientIdentity,
) {
    private val latestPush = LatestPush("HomeCatalogSync", "Home catalog push failed")

    /** Pushes the active profile's settings in the background; a newer call replaces it. */
    fun triggerPush() {
        if (!authManager.hasFullAccount()) return
        val profileId = profileManager.activeProfileId.value
        latestPush.launch { pushToRemote(profileId) }
    }

    /** The store holds the active profile's settings, so another profile's are not pushed. */
    suspend fun pushToRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount() || profileId != profileManager.activeProfileId.value) return@syncResult
        val settings = RemoteHomeCatalogSettings(
            heroCatalogKeys = layoutPreferenceDataStore.heroCatalogSelections.first(),
            disabledCatalogKeys = layoutPreferenceDataStore.disabledHomeCatalogKeys.first(),
            followAddonsOrder = layoutPreferenceDataStore.followAddonsOrder.first(),
        )
        postgrest.syncRpc("sync_push_home_catalog_settings", profileId, syncClientIdentity.currentClientId()) {
            put("p_settings", syncJson.encodeToJsonElement(RemoteHomeCatalogSettings.serializer(), settings))
        }
    }

    /** Applies the account's settings to the profile while it is the active one. */
    suspend fun pullFromRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        val remote = postgrest.syncPull("sync_pull_home_catalog_settings", profileId, RemoteHomeCatalogSettings.serializer())
            ?: return@syncResult
        if (profileId != profileManager.activeProfileId.value) return@syncResult
        layoutPreferenceDataStore.setHeroCatalogSelections(remote.heroCatalogKeys)
        layoutPreferenceDataStore.setDisabledHomeCatalogKeys(remote.disabledCatalogKeys)
        layoutPreferenceDataStore.setFollowAddonsOrder(remote.followAddonsOrder)
    }
}

@Serializable
internal data class RemoteHomeCatalogSettings(
    @SerialName("hero_catalog_keys") val heroCatalogKeys: List<String> = emptyList(),
    @SerialName("disabled_catalog_keys") val disabledCatalogKeys: List<String> = emptyList(),
    @SerialName("follow_addons_order") val followAddonsOrder: Boolean = true,
)
