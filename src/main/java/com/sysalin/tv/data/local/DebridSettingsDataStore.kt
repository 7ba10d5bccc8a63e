/*
 * Maps the active profile's debrid preferences, stored under the feature name debrid_settings,
 * into one DebridSettings value and re-emits only when that value changes. Each missing key is
 * filled from a fresh DebridSettings(). Each setter writes exactly one key through the factory's
 * active-profile edit and leaves the others as they are. The string setters share setString.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.DebridSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Debrid service settings of the active profile. */
@Singleton
class DebridSettingsDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** The active profile's debrid settings; defaults (debrid off, no keys) until set. */
    val settings: Flow<DebridSettings> = factory.activeProfileData(profileManager, FEATURE).map { prefs ->
        val defaults = DebridSettings()
        // The fallback is per key: a profile that only ever set enabled still gets the default
        // value of every other field.
        DebridSettings(
            enabled = prefs[ENABLED] ?: defaults.enabled,
            realDebridApiKey = prefs[REAL_DEBRID_API_KEY] ?: defaults.realDebridApiKey,
            torboxApiKey = prefs[TORBOX_API_KEY] ?: defaults.torboxApiKey,
            premiumizeApiKey = prefs[PREMIUMIZE_API_KEY] ?: defaults.premiumizeApiKey,
            cachedOnly = prefs[CACHED_ONLY] ?: defaults.cachedOnly,
            streamNameTemplate = prefs[STREAM_NAME_TEMPLATE] ?: defaults.streamNameTemplate,
            streamDescriptionTemplate = prefs[STREAM_DESCRIPTION_TEMPLATE] ?: defaults.streamDescriptionTemplate,
        )
    }.distinctUntilChanged()

    suspend fun setEnabled(enabled: Boolean) {
        factory.editActiveProfile(profileManager, FEATURE) { it[ENABLED] = enabled }
    }

    suspend fun setRealDebridApiKey(key: String) = setString(REAL_DEBRID_API_KEY, key)

    suspend fun setTorboxApiKey(key: String) = setString(TORBOX_API_KEY, key)

    suspend fun setPremiumizeApiKey(key: String) = setString(PREMIUMIZE_API_KEY, key)

    suspend fun setCachedOnly(cachedOnly: Boolean) {
        factory.editActiveProfile(profileManager, FEATURE) { it[CACHED_ONLY] = cachedOnly }
    }

    suspend fun setStreamNameTemplate(template: String) = setString(STREAM_NAME_TEMPLATE, template)

    suspend fun setStreamDescriptionTemplate(template: String) = setString(STREAM_DESCRIPTION_TEMPLATE, template)

    /**
     * The value is stored as given. An empty string is saved as empty and reads back as empty, not
     * as the default, because the ?: fallback in settings applies only when the key is absent.
     */
    private suspend fun setString(key: Preferences.Key<String>, value: String) {
        factory.editActiveProfile(profileManager, FEATURE) { it[key] = value }
    }

    /**
     * These key names are what is persisted. Renaming one stops older saved values from being
     * read, and that field then falls back to its DebridSettings() default.
     */
    private companion object {
        const val FEATURE = "debrid_settings"
        val ENABLED = booleanPreferencesKey("enabled")
        val REAL_DEBRID_API_KEY = stringPreferencesKey("real_debrid_api_key")
        val TORBOX_API_KEY = stringPreferencesKey("torbox_api_key")
        val PREMIUMIZE_API_KEY = stringPreferencesKey("premiumize_api_key")
        val CACHED_ONLY = booleanPreferencesKey("cached_only")
        val STREAM_NAME_TEMPLATE = stringPreferencesKey("stream_name_template")
        val STREAM_DESCRIPTION_TEMPLATE = stringPreferencesKey("stream_description_template")
    }
}
