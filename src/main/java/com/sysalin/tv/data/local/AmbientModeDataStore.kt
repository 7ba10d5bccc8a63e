/*
 * Reads and writes the ambient mode settings of whichever profile is active, in that profile's
 * ambient_mode file. The settings flow switches files when the profile changes and fills defaults
 * for absent keys, while every setter edits the file of the profile active at the time of the
 * call. Catalog keys are kept as one JSON string list.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.AmbientModeSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** Ambient (screensaver) mode settings of the active profile. */
@Singleton
class AmbientModeDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /**
     * With nothing stored, ambient mode is on, uses the default timeout and has no catalog keys;
     * distinctUntilChanged drops emissions that leave the settings equal, such as a write of an
     * unchanged value.
     */
    val settings: Flow<AmbientModeSettings> = factory.activeProfileData(profileManager, FEATURE)
        .map { prefs ->
            AmbientModeSettings(
                enabled = prefs[ENABLED] ?: true,
                timeoutMinutes = prefs[TIMEOUT_MINUTES] ?: AmbientModeSettings.DEFAULT_TIMEOUT_MINUTES,
                catalogKeys = decodeKeys(prefs[CATALOG_KEYS]),
            )
        }
        .distinctUntilChanged()

    private suspend fun edit(transform: suspend (MutablePreferences) -> Unit) {
        factory.editActiveProfile(profileManager, FEATURE, transform)
    }

    suspend fun setEnabled(enabled: Boolean) = edit { it[ENABLED] = enabled }

    suspend fun setTimeoutMinutes(minutes: Int) = edit { it[TIMEOUT_MINUTES] = minutes }

    /** Keeps the order given, at most [AmbientModeSettings.MAX_CATALOGS] keys. */
    suspend fun setCatalogKeys(keys: List<String>) =
        edit { it[CATALOG_KEYS] = Json.encodeToString(keys.take(AmbientModeSettings.MAX_CATALOGS)) }

    private companion object {
        const val FEATURE = "ambient_mode"
        val ENABLED = booleanPreferencesKey("enabled")
        val TIMEOUT_MINUTES = intPreferencesKey("timeout_minutes")
        val CATALOG_KEYS = stringPreferencesKey("catalog_keys")

        /**
         * A missing, empty or unparsable value gives an empty list rather than an error, so a
         * damaged entry reads as no catalogs chosen.
         */
        fun decodeKeys(raw: String?): List<String> {
            if (raw.isNullOrEmpty()) return emptyList()
            return try {
                Json.decodeFromString<List<String>>(raw)
            } catch (e: SerializationException) {
                emptyList()
            } catch (e: IllegalArgumentException) {
                emptyList()
            }
        }
    }
}
