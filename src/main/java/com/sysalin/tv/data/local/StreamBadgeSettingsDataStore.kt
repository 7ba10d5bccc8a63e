/*
 * Keeps the active profile's stream badge rules as one JSON object under "rules" in the
 * "stream_badges" file. A missing or unparsable value reads as a default StreamBadgeRules, and
 * setRules replaces the whole object.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.streams.StreamBadgeRules
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/** Which stream badges the active profile shows. */
@Singleton
class StreamBadgeSettingsDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** The profile's imported badge filters; none while nothing readable is stored. */
    val rules: Flow<StreamBadgeRules> = factory.activeProfileData(profileManager, FEATURE).map { prefs ->
        prefs[RULES]?.let { runCatching { json.decodeFromString<StreamBadgeRules>(it) }.getOrNull() } ?: StreamBadgeRules()
    }.distinctUntilChanged()

    suspend fun setRules(rules: StreamBadgeRules) {
        factory.editActiveProfile(profileManager, FEATURE) { it[RULES] = json.encodeToString(rules) }
    }

    private companion object {
        const val FEATURE = "stream_badges"
        val RULES = stringPreferencesKey("rules")
        /**
         * With this set, stored JSON with fields StreamBadgeRules does not declare still decodes,
         * instead of failing and reading as defaults.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
