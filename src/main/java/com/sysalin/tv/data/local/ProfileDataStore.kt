/*
 * Keeps the device-wide profile data in the "profiles" preferences file: the profile list as JSON
 * and the active profile id. Both flows fall back to id 1, so readers always get an id and a
 * non-empty list. Both flows skip repeated equal values. Writes replace each value whole.
 */
package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sysalin.tv.domain.model.UserProfile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * A corrupt file is replaced with empty preferences, which the flows read as the primary profile
 * alone and id 1 active.
 */
private val Context.profilesDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "profiles",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

/**
 * The device-wide profile file: the profile list (JSON) and the active profile id. Everything
 * else lives in the per-profile files of [ProfileDataStoreFactory].
 */
@Singleton
class ProfileDataStore @Inject constructor(
    @ApplicationContext context: Context,
    moshi: Moshi,
) {
    private val dataStore = context.profilesDataStore
    // A builder copy keeps the injected Moshi unchanged. KotlinJsonAdapterFactory is added last,
    // so factories already registered there are tried first.
    private val adapter: JsonAdapter<List<UserProfile>> = moshi.newBuilder()
        .addLast(KotlinJsonAdapterFactory())
        .build()
        .adapter(Types.newParameterizedType(List::class.java, UserProfile::class.java))

    /** The primary profile until another one is chosen. */
    val activeProfileId: Flow<Int> = dataStore.data
        .map { it[ACTIVE_PROFILE_ID] ?: PRIMARY_PROFILE_ID }
        .distinctUntilChanged()

    /** An unreadable or empty list counts as the primary profile alone. */
    val profiles: Flow<List<UserProfile>> = dataStore.data
        .map { prefs ->
            prefs[PROFILES]?.let { json ->
                try {
                    // Besides the caught parse and shape errors, a JSON null literal also yields
                    // null. Like "[]", it ends as the primary profile through ifEmpty.
                    adapter.fromJson(json)
                } catch (e: IOException) {
                    null
                } catch (e: com.squareup.moshi.JsonDataException) {
                    null
                }
            }.orEmpty().ifEmpty { listOf(PRIMARY_PROFILE) }
        }
        .distinctUntilChanged()

    suspend fun setActiveProfileId(profileId: Int) {
        // The id is stored as given. Nothing here checks it against the profile list.
        dataStore.edit { it[ACTIVE_PROFILE_ID] = profileId }
    }

    suspend fun saveProfiles(profiles: List<UserProfile>) {
        // Saving an empty list still reads back as the primary profile alone.
        dataStore.edit { it[PROFILES] = adapter.toJson(profiles) }
    }

    companion object {
        /**
         * The id of the fallback profile and the default active id.
         */
        const val PRIMARY_PROFILE_ID = 1
        private val PRIMARY_PROFILE = UserProfile(PRIMARY_PROFILE_ID, "Profile 1", isPrimary = true)
        private val ACTIVE_PROFILE_ID = intPreferencesKey("active_profile_id")
        private val PROFILES = stringPreferencesKey("profiles_json")
    }
}
