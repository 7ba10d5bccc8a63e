package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Installed addons and their order for the active profile. */
@Singleton
class AddonPreferences @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /**
     * One installed addon: the url it was installed from, its manifest as last fetched (null until
     * fetched, e.g. after a sync brought only the url) and whether it is switched on.
     */
    @Serializable
    data class InstalledAddon(
        val url: String,
        val manifestJson: String? = null,
        val enabled: Boolean = true,
    )

    /** The active profile's installed addons, in the user's order. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val installedAddons: Flow<List<InstalledAddon>> =
        profileManager.activeProfileId.flatMapLatest { profileId ->
            factory.get(profileId, FEATURE).data.map { decode(it[ADDONS_JSON]) }
        }.distinctUntilChanged()

    /** Replaces the active profile's list with what [transform] makes of it. */
    suspend fun updateInstalledAddons(transform: (List<InstalledAddon>) -> List<InstalledAddon>): List<InstalledAddon> {
        var updated = emptyList<InstalledAddon>()
        factory.get(profileManager.activeProfileId.value, FEATURE).edit { prefs ->
            updated = transform(decode(prefs[ADDONS_JSON]))
            prefs[ADDONS_JSON] = json.encodeToString(updated)
        }
        return updated
    }

    private companion object {
        const val FEATURE = "addons"
        val ADDONS_JSON: Preferences.Key<String> = stringPreferencesKey("installed_addons_json")

        val json = Json { ignoreUnknownKeys = true }

        fun decode(raw: String?): List<InstalledAddon> {
            if (raw.isNullOrEmpty()) return emptyList()
            return try {
                json.decodeFromString<List<InstalledAddon>>(raw)
            } catch (e: SerializationException) {
                emptyList()
            } catch (e: IllegalArgumentException) {
                emptyList()
            }
        }
    }
}
