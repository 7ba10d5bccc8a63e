/*
 * Maps the active profile's tmdb_settings preferences to a TmdbSettings, filling each absent key
 * from the data class defaults, and holds the result in a StateFlow so callers can read
 * [settings].value without suspending. Collection starts eagerly when the singleton is built, in a
 * scope it owns that is never cancelled. Only setLanguage writes here, and the write goes to
 * whichever profile is active at the call.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** TMDB enrichment settings of the active profile, kept hot so readers can take [settings].value. */
@Singleton
class TmdbSettingsDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /**
     * SupervisorJob keeps a failed child from cancelling the scope; Dispatchers.IO keeps
     * preference reads off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val settings: StateFlow<TmdbSettings> = factory.activeProfileData(profileManager, FEATURE)
        .map { prefs ->
            val defaults = TmdbSettings()
            // Each key falls back on its own: a file holding only language "de" gives every flag
            // true and language "de".
            TmdbSettings(
                enabled = prefs[ENABLED] ?: defaults.enabled,
                useArtwork = prefs[USE_ARTWORK] ?: defaults.useArtwork,
                useBasicInfo = prefs[USE_BASIC_INFO] ?: defaults.useBasicInfo,
                useDetails = prefs[USE_DETAILS] ?: defaults.useDetails,
                language = prefs[LANGUAGE] ?: defaults.language,
            )
        }
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.Eagerly, TmdbSettings())

    suspend fun setLanguage(language: String) {
        factory.editActiveProfile(profileManager, FEATURE) { it[LANGUAGE] = language }
    }

    private companion object {
        const val FEATURE = "tmdb_settings"
        val ENABLED = booleanPreferencesKey("enabled")
        val USE_ARTWORK = booleanPreferencesKey("use_artwork")
        val USE_BASIC_INFO = booleanPreferencesKey("use_basic_info")
        val USE_DETAILS = booleanPreferencesKey("use_details")
        val LANGUAGE = stringPreferencesKey("language")
    }
}
