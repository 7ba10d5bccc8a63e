/*
 * Collects the three debrid keys, the MDBList key and the AnimeSkip client id into one
 * RemoteProviderCredentials object for a push, and spreads that object back over the three stores
 * on a pull. The push checks that profileId is the active profile before reading anything. The
 * pull checks it after the network reply, so a reply for a profile that is no longer active is
 * dropped. Blank keys never overwrite local ones.
 */
package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.put

/**
 * Keeps a profile's provider keys on the account (debrid services, MDBList, AnimeSkip), so a
 * new device of the account does not ask for them again. The stores hold the active profile's
 * keys, so only the active profile is pushed or pulled.
 */
@Singleton
class ProviderCredentialSyncService @Inject constructor(
    private val postgrest: Postgrest,
    private val authManager: AuthManager,
    private val profileManager: ProfileManager,
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val mdbListSettingsDataStore: MDBListSettingsDataStore,
    private val animeSkipSettingsDataStore: AnimeSkipSettingsDataStore,
    private val syncClientIdentity: SyncClientIdentity,
) {
    suspend fun pushToRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        // For a profile that is not active, or without a full account, the push returns without
        // sending and without error.
        if (!authManager.hasFullAccount() || profileId != profileManager.activeProfileId.value) return@syncResult
        val debrid = debridSettingsDataStore.settings.first()
        // Blank local keys are sent too. A pull treats a blank key as absent, so it never clears
        // that key on another device.
        val credentials = RemoteProviderCredentials(
            realDebridApiKey = debrid.realDebridApiKey,
            torboxApiKey = debrid.torboxApiKey,
            premiumizeApiKey = debrid.premiumizeApiKey,
            mdbListApiKey = mdbListSettingsDataStore.apiKey.first(),
            animeSkipClientId = animeSkipSettingsDataStore.clientId.first(),
        )
        postgrest.syncRpc("sync_push_provider_credentials", profileId, syncClientIdentity.currentClientId()) {
            put("p_credentials", syncJson.encodeToJsonElement(RemoteProviderCredentials.serializer(), credentials))
        }
    }

    /** Stores the account's keys; a key the account does not have leaves the local one alone. */
    suspend fun pullFromRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        // A missing reply ends the pull without error and changes nothing.
        val remote = postgrest.syncPull("sync_pull_provider_credentials", profileId, RemoteProviderCredentials.serializer())
            ?: return@syncResult
        // This check comes after the network call, so if the profile switches during the request,
        // the reply is not written into the new profile's stores.
        if (profileId != profileManager.activeProfileId.value) return@syncResult
        // Each key is written on its own, so a setter that throws leaves the earlier keys stored.
        // Example: realDebridApiKey "abc" with torboxApiKey "" sets only the Real-Debrid key and
        // leaves the local Torbox key as it was.
        remote.realDebridApiKey.takeIf { it.isNotBlank() }?.let { debridSettingsDataStore.setRealDebridApiKey(it) }
        remote.torboxApiKey.takeIf { it.isNotBlank() }?.let { debridSettingsDataStore.setTorboxApiKey(it) }
        remote.premiumizeApiKey.takeIf { it.isNotBlank() }?.let { debridSettingsDataStore.setPremiumizeApiKey(it) }
        remote.mdbListApiKey.takeIf { it.isNotBlank() }?.let { mdbListSettingsDataStore.setApiKey(it) }
        remote.animeSkipClientId.takeIf { it.isNotBlank() }?.let { animeSkipSettingsDataStore.setClientId(it) }
    }
}

/**
 * Every field defaults to an empty string, so a reply that lacks a provider still decodes, and
 * that provider counts as absent on a pull.
 */
@Serializable
internal data class RemoteProviderCredentials(
    @SerialName("real_debrid_api_key") val realDebridApiKey: String = "",
    @SerialName("torbox_api_key") val torboxApiKey: String = "",
    @SerialName("premiumize_api_key") val premiumizeApiKey: String = "",
    @SerialName("mdblist_api_key") val mdbListApiKey: String = "",
    @SerialName("anime_skip_client_id") val animeSkipClientId: String = "",
)
